/*
 * Rewrites the credential fields of backup, archive, export and preference configurations in place
 * by passing each non-empty value through AES encryption, and decrypts maps of stored passwords
 * into wrappers that carry a per-entry error. encrypt and decrypt share one key derivation:
 * get16CharEncryptionKey fits the caller's key to 16 characters, getKeyBytes turns those
 * characters into 16, 24 or 32 key bytes, and getIvParameterSpec builds a zero-filled IV as long
 * as the fitted key. Only decrypt with the same key string can read back a value encrypted here,
 * and both sides must use the same platform default charset, because String.getBytes and new
 * String are called without a charset.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.data.archive.ArchiveConfiguration;
import com.ca.arcflash.webservice.data.backup.D2DConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptUtil {
	/**
	 * With CBC and PKCS5 padding the ciphertext is always a whole number of 16-byte blocks, and a
	 * wrong key usually shows up as a padding exception rather than as garbled text.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String ALGORITHM = "AES";
	/**
	 * Serves as the whole key when the caller gives none, and its leading characters pad short
	 * keys in get16CharEncryptionKey. Changing it makes values stored under an empty or short key
	 * unreadable.
	 */
	private static String DEFAULT_ENCRYPTION_KEY = "PLACEHOLDER_KEY_";

	/**
	 * Every byte is zero, so the same plaintext and key always give the same ciphertext. The
	 * length is the fitted key's character count, which must equal the 16-byte AES block size or
	 * cipher.init rejects it.
	 */
	private static IvParameterSpec getIvParameterSpec(int length) {
		byte[] iv = new byte[length];
		for (int i = 0; i < iv.length; i++)
			iv[i] = 0;
		return new IvParameterSpec(iv);
	}

	/**
	 * Replaces each non-empty credential field it reaches with encrypt(value, encryptionKey),
	 * using that field's ...Internal setter. Null sub-configurations are skipped, but
	 * configuration itself must not be null. A failure on one field is printed and leaves that
	 * field unchanged while the remaining fields are still processed.
	 */
	public static void decryptD2DConfigurationPasswords(
			D2DConfiguration configuration, String encryptionKey) {
		if (configuration.getScheduledExportConfiguration() != null) {
			String destPassword = configuration
					.getScheduledExportConfiguration().getDestPassword();
			if (!StringUtil.isEmptyOrNull(destPassword)) {
				try {
					configuration
							.getScheduledExportConfiguration()
							.setDestPasswordInternal(
									encryptWithEncryptionKey(destPassword,
											encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String encryptionKeySec = configuration
					.getScheduledExportConfiguration().getEncryptionKey();
			if (!StringUtil.isEmptyOrNull(encryptionKeySec)) {
				try {
					configuration
							.getScheduledExportConfiguration()
							.setEncryptionKeyInternal(
									encryptWithEncryptionKey(encryptionKeySec,
											encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Archive and archive-delete configurations go through the same helper, which does nothing
		// when given null.
		decryptArchiveConfigurationPasswords(
				configuration.getArchiveConfiguration(), encryptionKey);
		decryptArchiveConfigurationPasswords(
				configuration.getArchiveDelConfiguration(), encryptionKey);

		// The email-alert block and the update proxy block are checked separately, so a missing
		// email-alert block does not stop the update proxy password from being rewritten.
		if (configuration.getPreferencesConfiguration() != null) {
			if (configuration.getPreferencesConfiguration().getEmailAlerts() != null) {
				String mailPassword = configuration
						.getPreferencesConfiguration().getEmailAlerts()
						.getMailPassword();
				if (!StringUtil.isEmptyOrNull(mailPassword)) {
					try {
						configuration.getPreferencesConfiguration()
								.getEmailAlerts()
								.setMailPasswordInternal(
										encryptWithEncryptionKey(mailPassword,
												encryptionKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String proxyPassword = configuration
						.getPreferencesConfiguration().getEmailAlerts()
						.getProxyPassword();
				if (!StringUtil.isEmptyOrNull(proxyPassword)) {
					try {
						configuration.getPreferencesConfiguration()
								.getEmailAlerts()
								.setProxyPasswordInternal(
										encryptWithEncryptionKey(proxyPassword,
												encryptionKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (configuration.getPreferencesConfiguration()
					.getupdateSettings() != null) {
				if (configuration.getPreferencesConfiguration()
						.getupdateSettings().getproxySettings() != null) {
					String proxyPassword = configuration
							.getPreferencesConfiguration().getupdateSettings()
							.getproxySettings().getProxyPassword();
					if (!StringUtil.isEmptyOrNull(proxyPassword)) {
						try {
							configuration.getPreferencesConfiguration()
									.getupdateSettings().getproxySettings()
									.setProxyPasswordInternal(
											encryptWithEncryptionKey(
													proxyPassword,
													encryptionKey));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// The backup email passwords, admin, pre/post, backup password and backup encryption key
		// each sit in their own try, so one failure does not block the rest.
		if (configuration.getBackupConfiguration() != null) {
			if (configuration.getBackupConfiguration().getEmail() != null) {
				String mailPassword = configuration.getBackupConfiguration()
						.getEmail().getMailPassword();
				if (!StringUtil.isEmptyOrNull(mailPassword)) {
					try {
						configuration.getBackupConfiguration().getEmail()
								.setMailPasswordInternal(
										encryptWithEncryptionKey(mailPassword,
												encryptionKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String proxyPassword = configuration.getBackupConfiguration()
						.getEmail().getProxyPassword();
				if (!StringUtil.isEmptyOrNull(proxyPassword)) {
					try {
						configuration.getBackupConfiguration().getEmail()
								.setProxyPasswordInternal(
										encryptWithEncryptionKey(proxyPassword,
												encryptionKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			String adminPassword = configuration.getBackupConfiguration()
					.getAdminPassword();
			if (!StringUtil.isEmptyOrNull(adminPassword)) {
				try {
					configuration.getBackupConfiguration()
							.setAdminPasswordInternal(
									encryptWithEncryptionKey(adminPassword,
											encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String prePostPassword = configuration.getBackupConfiguration()
					.getPrePostPassword();
			if (!StringUtil.isEmptyOrNull(prePostPassword)) {
				try {
					configuration.getBackupConfiguration()
							.setPrePostPasswordInternal(
									encryptWithEncryptionKey(prePostPassword,
											encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String password = configuration.getBackupConfiguration()
					.getPassword();
			if (!StringUtil.isEmptyOrNull(password)) {
				try {
					configuration.getBackupConfiguration()
							.setPasswordInternal(
									encryptWithEncryptionKey(password,
											encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String encryptionKeyBkp = configuration.getBackupConfiguration()
					.getEncryptionKey();
			if (!StringUtil.isEmptyOrNull(encryptionKeyBkp)) {
				try {
					configuration.getBackupConfiguration()
							.setEncryptionKeyInternal(
									encryptWithEncryptionKey(encryptionKeyBkp,
											encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Every field rewrite in this class goes through this one method, so it is the single place
	 * that decides how configuration fields are protected.
	 */
	private static String encryptWithEncryptionKey(String inputString,
			String encryptionKey) throws Exception {
		return encrypt(inputString, encryptionKey);
	}

	/**
	 * Null or empty input comes back unchanged, so optional fields can be passed in directly. For
	 * example, the key "abc" is padded to 16 characters, which gives 16 key bytes (AES-128) and a
	 * 16-byte zero IV. A 5-byte password then pads to one 16-byte block and is returned as 24
	 * Base64 characters.
	 */
	public static String encrypt(String inputString, String encryptionKey)
			throws Exception {
		if (!StringUtil.isEmptyOrNull(inputString)) {
			String convertedEncryptionKey = get16CharEncryptionKey(encryptionKey);
			SecretKeySpec skeySpec = new SecretKeySpec(
					getKeyBytes(convertedEncryptionKey), ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
					getIvParameterSpec(convertedEncryptionKey.length()));
			byte[] encrypted = cipher.doFinal(inputString.getBytes());
			return Base64.getEncoder().encodeToString(encrypted);
		}
		return inputString;
	}

	/**
	 * Works as the mirror of encrypt. The input must be Base64 produced by encrypt under the same
	 * key string. Invalid Base64 throws IllegalArgumentException and a wrong key usually throws
	 * BadPaddingException, and both reach the caller. Null or empty input is returned unchanged.
	 */
	public static String decrypt(String encryptedInput, String encryptionKey)
			throws Exception {
		if (!StringUtil.isEmptyOrNull(encryptedInput)) {
			String convertedEncryptionKey = get16CharEncryptionKey(encryptionKey);
			SecretKeySpec skeySpec = new SecretKeySpec(
					getKeyBytes(convertedEncryptionKey), ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					getIvParameterSpec(convertedEncryptionKey.length()));
			byte[] original = cipher.doFinal(Base64.getDecoder().decode(
					encryptedInput));
			return new String(original);
		}
		return encryptedInput;
	}

	/**
	 * The fitted key has 16 characters, but its byte length depends on the default charset. A byte
	 * length of 24 or 32 is kept as an AES-192 or AES-256 key, and any other length is cut by
	 * Arrays.copyOf to 16 bytes, or zero-filled if shorter. For example, 16 ASCII characters give
	 * 16 bytes that pass through unchanged, while 16 two-byte characters give 32 bytes and select
	 * AES-256.
	 */
	private static byte[] getKeyBytes(String convertedEncryptionKey) {
		byte[] key = convertedEncryptionKey.getBytes();
		return key.length == 24 || key.length == 32 ? key : Arrays.copyOf(key, 16);
	}

	/**
	 * Fits a key to exactly 16 characters: longer keys keep their first 16, and shorter ones get
	 * the leading characters of the default key appended. For example, a 10-character key gives
	 * additionalCharNeed -6, so 6 default characters are appended. A 20-character key keeps only
	 * its first 16, so two keys that share those 16 characters encrypt identically. Null or empty
	 * input yields the default key itself.
	 */
	private static String get16CharEncryptionKey(String inputString) {
		if (StringUtil.isEmptyOrNull(inputString)) {
			return DEFAULT_ENCRYPTION_KEY;
		}
		int length = inputString.length();
		int additionalCharNeed = length - 16;
		if (additionalCharNeed == 0) {
			return inputString;
		} else if (additionalCharNeed > 0) {
			return inputString.substring(0, 16);
		} else {
			// As the additionalCharNeed is negative
			return inputString.concat(DEFAULT_ENCRYPTION_KEY.substring(0,
					Math.abs(additionalCharNeed)));
		}
	}

	/**
	 * Null configuration does nothing. The catalog, destination and encryption passwords and the
	 * three cloud passwords are each rewritten on their own, and failures are only printed.
	 */
	private static void decryptArchiveConfigurationPasswords(
			ArchiveConfiguration configuration, String encryptionKey) {
		if (configuration != null) {
			String strCatalogDirPassword = configuration
					.getStrCatalogDirPassword();
			if (!StringUtil.isEmptyOrNull(strCatalogDirPassword)) {
				try {
					configuration
							.setStrCatalogDirPasswordInternal(encryptWithEncryptionKey(
									strCatalogDirPassword, encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String strArchiveDestinationPassword = configuration
					.getStrArchiveDestinationPassword();
			if (!StringUtil.isEmptyOrNull(strArchiveDestinationPassword)) {
				try {
					configuration
							.setStrArchiveDestinationPasswordInternal(encryptWithEncryptionKey(
									strArchiveDestinationPassword,
									encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String encryptionPassword = configuration.getEncryptionPassword();
			if (!StringUtil.isEmptyOrNull(encryptionPassword)) {
				try {
					configuration
							.setEncryptionPasswordInternal(encryptWithEncryptionKey(
									encryptionPassword, encryptionKey));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (configuration.getCloudConfig() != null) {
				String cloudCertificatePassword = configuration
						.getCloudConfig().getcloudCertificatePassword();
				if (!StringUtil.isEmptyOrNull(cloudCertificatePassword)) {
					try {
						configuration
								.getCloudConfig()
								.setCloudCertificatePasswordInternal(
										encryptWithEncryptionKey(
												cloudCertificatePassword,
												encryptionKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String cloudProxyPassword = configuration.getCloudConfig()
						.getcloudProxyPassword();
				if (!StringUtil.isEmptyOrNull(cloudProxyPassword)) {
					try {
						configuration
								.getCloudConfig()
								.setCloudProxyPasswordInternal(
										encryptWithEncryptionKey(
												cloudProxyPassword,
												encryptionKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String cloudVendorPassword = configuration.getCloudConfig()
						.getcloudVendorPassword();
				if (!StringUtil.isEmptyOrNull(cloudVendorPassword)) {
					try {
						configuration.getCloudConfig()
								.setCloudVendorPasswordInternal(
										encryptWithEncryptionKey(
												cloudVendorPassword,
												encryptionKey));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for a null or empty map; otherwise it returns one wrapper per entry, in the
	 * map's iteration order. A value that decrypts, or that was already null or empty, is stored,
	 * with null turned into "". When decrypt throws, the wrapper keeps the original encrypted
	 * value and carries the exception message, so callers must check the error message before
	 * using the value.
	 */
	public static PasswordWrapper[] decryptPasswordsWithUserEncryptionKey(
			Map<String, String> encryptedPasswordMap, String encryptionKey) {
		if (encryptedPasswordMap != null && !encryptedPasswordMap.isEmpty()) {
			List<PasswordWrapper> passwordWrapperList = new ArrayList<PasswordWrapper>();
			for (Map.Entry<String, String> entry : encryptedPasswordMap.entrySet()) {
				String errorMessage = null;
				String localDecryptedValue = entry.getValue();
				try {
					localDecryptedValue = decrypt(localDecryptedValue,
							encryptionKey);
					if(StringUtil.isEmptyOrNull(localDecryptedValue)){
						localDecryptedValue = "";
					}
				} catch (Exception e) {
					// The assignment from decrypt never completed, so localDecryptedValue still
					// holds the encrypted input here.
					errorMessage = e.getMessage();
				}
				PasswordWrapper passwordWrapper = new PasswordWrapper();
				passwordWrapper.setPassKey(entry.getKey());
				passwordWrapper.setPassKeyValue(localDecryptedValue);
				if (errorMessage != null) {
					passwordWrapper.setErrorMessage(errorMessage);
				}
				passwordWrapperList.add(passwordWrapper);
			}
			return passwordWrapperList
					.toArray(new PasswordWrapper[passwordWrapperList.size()]);
		} else {
			return null;
		}
	}
}
