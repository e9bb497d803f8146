/*
 * One named state within a state group, identified by a numeric id, with a key built from the
 * group's key.
 */
package ru.renvorix.aegis.web.gfr;

public class State {

    private StateGroup stateGroup;
    private int stateId;
    private String name;

    public State(StateGroup stateGroup, int stateId, String name) {
        this.stateGroup = stateGroup;
        this.stateId = stateId;
        this.name = name;
    }

    public StateGroup getStateGroup() {
        return stateGroup;
    }

    public int getStateId() {
        return stateId;
    }

    public String getName() {
        return name;
    }

    /**
     * For example, group key "g1" and id 3 give "g1s3".
     */
    public String getIntegrationKey() {
        return stateGroup.getIntegrationKey() + "s" + stateId;
    }
}
