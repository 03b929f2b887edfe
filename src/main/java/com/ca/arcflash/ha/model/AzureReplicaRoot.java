package com.ca.arcflash.ha.model;

import javax.xml.bind.annotation.XmlRootElement;

/** The Azure VM that a node is replicated to. */
@XmlRootElement
public class AzureReplicaRoot extends ReplicaRoot {
}
