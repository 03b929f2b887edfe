/*
 * Keeps the replica repository as an XML file and hands out one RepositoryUtil per path string. A
 * get or a save unmarshals the whole file on every call; there is no in-memory cache. A save reads
 * the file, replaces the node's entry and marshals everything back. Both methods synchronize on
 * the instance, so they are serialized only among callers that passed the same path string. The
 * JAXB context is built once and shared by all instances.
 */
package com.ca.arcflash.common.modelmanager;

import com.ca.arcflash.ha.model.AmazonEC2ReplicaRoot;
import com.ca.arcflash.ha.model.AzureReplicaRoot;
import com.ca.arcflash.ha.model.NutanixReplicaRoot;
import com.ca.arcflash.ha.model.ProductionServerRoot;
import com.ca.arcflash.ha.model.internal.HAException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The replica repository: an XML file with the replicated nodes (ProductionServerRoot) and the
 * replica each was last replicated to. One instance per file; reads and writes are serialized.
 */
public class RepositoryUtil {
	/**
	 * Keyed by the exact path text, so two spellings of one file, such as a different case or
	 * separator, get separate instances and separate locks.
	 */
	private static final Map<String, RepositoryUtil> instances = new ConcurrentHashMap<String, RepositoryUtil>();
	/**
	 * Built on first use by getContext. Creating a JAXBContext is costly, and the context is safe
	 * to share once it is built.
	 */
	private static JAXBContext context;
	private final File file;

	@XmlRootElement(name = "repository")
	public static class Repository {
		@XmlElement(name = "productionServerRoot")
		public List<ProductionServerRoot> servers = new ArrayList<ProductionServerRoot>();
	}

	private RepositoryUtil(String path) {
		file = new File(path);
	}

	public static RepositoryUtil getInstance(String path) {
		return instances.computeIfAbsent(path, RepositoryUtil::new);
	}

	private static synchronized JAXBContext getContext() throws JAXBException {
		// The replica subclasses are listed so that a ProductionServerRoot holding one of them can
		// be read and written with its concrete type.
		if (context == null)
			context = JAXBContext.newInstance(Repository.class, NutanixReplicaRoot.class, AmazonEC2ReplicaRoot.class, AzureReplicaRoot.class);
		return context;
	}

	private Repository load() throws JAXBException {
		// A missing file means an empty repository, so the first save creates the file.
		if (!file.exists())
			return new Repository();
		return (Repository) getContext().createUnmarshaller().unmarshal(file);
	}

	/** A read of the repository fails with JAXBException; HAException is for a damaged entry. */
	public synchronized ProductionServerRoot getProductionServerRoot(String afGuid) throws JAXBException, HAException {
		// Matches the UUID ignoring case. A null afGuid finds nothing and returns null.
		for (ProductionServerRoot root : load().servers)
			if (afGuid != null && afGuid.equalsIgnoreCase(root.getProductionServerAFUID()))
				return root;
		return null;
	}

	public synchronized void saveProductionServerRoot(ProductionServerRoot prodRoot) throws JAXBException {
		Repository repository = load();
		// Removes every entry with the same UUID, ignoring case, before adding the new one, so the
		// saved node appears once. prodRoot must have a non-null UUID, or equalsIgnoreCase is
		// called on null.
		repository.servers.removeIf(r -> prodRoot.getProductionServerAFUID().equalsIgnoreCase(r.getProductionServerAFUID()));
		repository.servers.add(prodRoot);
		// Takes the absolute file first because a bare relative name has no parent File. mkdirs
		// lets the first save create a missing folder.
		file.getAbsoluteFile().getParentFile().mkdirs();
		Marshaller marshaller = getContext().createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(repository, file);
	}
}
