package com.ca.arcflash.ha.model;

import javax.xml.bind.annotation.XmlRootElement;

/** The EC2 instance that a node is replicated to. */
@XmlRootElement
public class AmazonEC2ReplicaRoot extends ReplicaRoot {
}
