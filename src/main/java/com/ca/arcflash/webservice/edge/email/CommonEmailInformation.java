package com.ca.arcflash.webservice.edge.email;

/**
 * What the console's mail service knows of a mail: the product that sends it.
 */
public class CommonEmailInformation {

	public enum PRODUCT_TYPE {
		ARCFlash(1), CIFS(3), OFFICE365(4), SHAREPOINT(5), ONEDRIVE(6);

		private final long value;

		PRODUCT_TYPE(long value) {
			this.value = value;
		}

		public long getValue() {
			return value;
		}
	}
}
