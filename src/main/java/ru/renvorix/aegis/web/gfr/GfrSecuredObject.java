/*
 * Represents one secured object linked to a group FR, with accepted and arrived flags and the time
 * the instance was built. The constructor fetches the core object, walks its PLAN children and,
 * for each plan, the objects linked to it, turning each IMAGE object into a PlanImage. A failure
 * on a single plan or linked item is logged and the walk moves on. A failure fetching the object
 * itself leaves the image list empty. Every instance shares one static core handle.
 */
package ru.renvorix.aegis.web.gfr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;

public class GfrSecuredObject {
    
    /**
     * Read once when the class is initialised and shared by all instances.
     */
    private static AegisCore core = CoreInstance.getCore();
    private static final Logger log = LoggerFactory.getLogger(GfrSecuredObject.class);
    
    private String type;
    private String guid;
    private long utcTime; // UTC time in milliseconds
    private boolean isAccepted;
    private boolean isArrived;
    /**
     * Filled only during construction; the getter hands out this same list.
     */
    private List<PlanImage> planImages = new ArrayList<>();

    public GfrSecuredObject(String type, String guid, boolean isAccepted, boolean isArrived) {
        this.type = type;
        this.guid = guid;
        this.utcTime = System.currentTimeMillis();
        this.isAccepted = isAccepted;
        this.isArrived = isArrived;
        // Runs inside the constructor, so each new instance makes core calls and decodes every
        // plan image before it returns.
        initializePlans();
    }
    
    private void initializePlans() {
        // With no type or guid the core is not queried and planImages stays empty.
        if (type == null || guid == null) {
            return;
        }
        try {
            AegisCoreObject securedObject = core.GetObject(type, guid);
            AegisObjectsCollection plans = securedObject.GetChildObjects("PLAN");
            // The collection is read as a cursor until getEof() reports -1.
            while (plans.getEof() != -1) {
                try {
                    AegisCoreObject plan = plans.GetItem();
                    initializeImages(plan);
                } catch (HresultNotNullException exc) {
                    log.error(exc.getLocalizedMessage(), exc);
                }
                // moveNext is called after the inner catch, so a plan that fails to load is logged
                // and the cursor still advances.
                plans.moveNext();
            }   
        } catch (HresultNotNullException exc) {
            log.error(exc.getLocalizedMessage(), exc);
        }
    }
    
    private void initializeImages(AegisCoreObject plan) throws HresultNotNullException {
        if (plan != null) {
            String planGuid = plan.GetGUID();
            // This asks for the objects linked to the plan, not its children.
            AegisObjectsCollection planLinkingObjs = core.GetLinking("PLAN", planGuid);
            while (planLinkingObjs.getEof() != -1) {
                try {
                    AegisCoreObject object = planLinkingObjs.GetItem();
                    String type = object.GetType();
                    if (type.equals("IMAGE")) {
                        // getPlanImage returns null for a background of 4 bytes or less, or one
                        // that cannot be decoded. Such images are skipped.
                        PlanImage planImage = PlanImage.getPlanImage(object, plan, this);
                        if (planImage != null) {
                            planImages.add(planImage);
                        }
                    }
                } catch (HresultNotNullException exc) {
                    log.error(exc.getLocalizedMessage(), exc);
                }
                planLinkingObjs.moveNext();
            }   
        }
    }

    /**
     * Both flags start false.
     */
    public GfrSecuredObject(String type, String guid) {
        this(type, guid, false, false);
    }

    public String getType() {
        return type;
    }

    public String getGuid() {
        return guid;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public boolean isArrived() {
        return isArrived;
    }

    public void setAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public void setArrived(boolean isArrived) {
        this.isArrived = isArrived;
    }

    public List<PlanImage> getPlanImages() {
        return planImages;
    }
}
