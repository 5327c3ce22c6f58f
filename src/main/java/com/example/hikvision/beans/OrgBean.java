package com.example.hikvision.beans;

import com.example.hikvision.annotation.TreeNodeId;
import com.example.hikvision.annotation.TreeNodeLabel;
import com.example.hikvision.annotation.TreeNodePid;
import com.example.hikvision.annotation.TreeNodePidName;

/**
 * One category of the category tree. The tree adapter reads these fields through their
 * annotations: id, parent id, the label shown and the name of the top-level category.
 */
public class OrgBean {

    @TreeNodeId
    private int id;
    @TreeNodePid
    private int pid;
    @TreeNodeLabel
    private String name;
    @TreeNodePidName
    private String pidName;

    public OrgBean(int id, int pid, String name) {
        this.id = id;
        this.pid = pid;
        this.name = name;
    }

    public void setPidName(String pidName) {
        this.pidName = pidName;
    }
}
