package com.ca.arcflash.common.modelmanager;

import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.internal.HAException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The replication repository file (Configuration\repository.xml): the production server roots of
 * the replicated nodes, one per node UUID.
 */
public class RepositoryUtil {
	private static final Map<String, RepositoryUtil> instances = new HashMap<String, RepositoryUtil>();

	private final File file;

	@XmlRootElement(name = "repository")
	public static class Repository {
		public List<ProductionServerRoot> productionServers = new ArrayList<ProductionServerRoot>();
	}

	private RepositoryUtil(String fileName) {
		file = new File(fileName);
	}

	public static synchronized RepositoryUtil getInstance(String fileName) {
		return instances.computeIfAbsent(new File(fileName).getAbsolutePath(), RepositoryUtil::new);
	}

	private Repository load() {
		return file.isFile() ? JAXB.unmarshal(file, Repository.class) : new Repository();
	}

	/** null when the node has no root in the file; HAException when the file cannot be read. */
	public synchronized ProductionServerRoot getProductionServerRoot(String afGuid) throws HAException {
		try {
			for (ProductionServerRoot root : load().productionServers)
				if (root.getProductionServerAFUID() != null && root.getProductionServerAFUID().equals(afGuid))
					return root;
			return null;
		} catch (DataBindingException e) {
			throw new HAException("Cannot read " + file + ": " + e.getMessage());
		}
	}

	/** Replaces the root of the same node, or adds it. */
	public synchronized void saveProductionServerRoot(ProductionServerRoot prodRoot) {
		Repository repository = load();
		repository.productionServers.removeIf(root -> root.getProductionServerAFUID() != null
				&& root.getProductionServerAFUID().equals(prodRoot.getProductionServerAFUID()));
		repository.productionServers.add(prodRoot);
		file.getAbsoluteFile().getParentFile().mkdirs();
		JAXB.marshal(repository, file);
	}
}
