/*
 * Holds one message queued for a group FR: a numeric id, a description, the operator's text and
 * the guid of the object the message came from. Only the id can change after construction.
 */
package ru.renvorix.aegis.web.gfr;

class GfrMessage {

    private long id;
    private String description;
    private String operatorMsg;
    private String objGuid;

    GfrMessage(long id, String description, String operatorMsg, String objGuid) {
        this.id = id;
        this.description = description;
        this.operatorMsg = operatorMsg;
        this.objGuid = objGuid;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
    
    public String getOperatorMsg() {
        return operatorMsg;
    }

    public String getObjGuid() {
        return objGuid;
    }
    
    /**
     * reindexMessages uses this to shift every queued id by a common base.
     */
    public void setId(long id) {
        this.id = id;
    }
}
