/*
 * Keeps a block of five GROUPFR objects numbered 10 through 14 under the GROUPSFR parent, creating
 * any that are absent, and hands them out in rotation. init must run first: it scans the existing
 * GROUPFR children, stores those in range by their number, and creates the rest.
 * bindMobileAndGFRGroupForGoogleTest creates a MOBILE for an IMEI and links it to the next group
 * in turn. initCallForGoogleTestGfr links a group to a destination OBJECT and sends two call
 * messages. The public methods print core errors instead of passing them on.
 */
package ru.renvorix.aegis.web.gfr;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;

public class GoogleTestGfrManager {

    /**
     * Static, so every instance of this manager shares the same core.
     */
    static AegisCore core = CoreInstance.getCore();

    private int min_google_gfrgroup_number = 10;
    private int google_gfrgroup_count = 5;
    /**
     * Next group number to hand out; it starts at the lowest number, 10.
     */
    private int current_google_gfrgroup_number = min_google_gfrgroup_number;
    /**
     * Slot i holds the group whose number is i + 10, so the five slots cover numbers 10 to 14.
     */
    private AegisCoreObject[] mGoogleGFRGroupsArr = new AegisCoreObject[google_gfrgroup_count];


    public void init() {

        try {
            final AegisObjectsCollection groupsFRParentCollection = core.GetObjectsByType("GROUPSFR");
            final AegisCoreObject groupsFRParent = groupsFRParentCollection.GetItem();
            final AegisObjectsCollection groupFRCollection = groupsFRParent.GetChildObjects("GROUPFR");
            // Walks the collection until getEof returns -1; the moveNext call at the end of the
            // body advances it.
            while (groupFRCollection.getEof() != -1) {
                AegisCoreObject groupFR = groupFRCollection.GetItem();

                int gfrNum = groupFR.GetParamInt("number");
                // For example, number 12 goes to slot 2. Numbers outside 10 to 14 are skipped, and
                // a later group with a repeated number overwrites the earlier one.
                if (isGfrNumberInGoogleTestersRange(gfrNum))
                    mGoogleGFRGroupsArr[gfrNum - min_google_gfrgroup_number] = groupFR;
                groupFRCollection.moveNext();
            }

            // Fills each empty slot with a newly created group. Passing the parent found above
            // saves a second lookup.
            for (int i = 0; i < google_gfrgroup_count; i++) {
                if (mGoogleGFRGroupsArr[i] == null) {
                    mGoogleGFRGroupsArr[i] = createGoogleTestGfr(i + min_google_gfrgroup_number, groupsFRParent);
                }
            }

        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }
    }

    private boolean isGfrNumberInGoogleTestersRange(int num) {
        // Half-open range: 10 through 14 pass, while 15 is the first number to fail.
        return num >= min_google_gfrgroup_number && num < (min_google_gfrgroup_number + google_gfrgroup_count);
    }

    /**
     * Returns the current number and then increments it, wrapping from 15 back to 10, so
     * successive calls yield 10, 11, 12, 13, 14, 10 and so on.
     */
    private int iterateCurrentGoogleTestersGfrNum() {
        if (current_google_gfrgroup_number == (min_google_gfrgroup_number + google_gfrgroup_count)) //iterate to the first num
            current_google_gfrgroup_number = min_google_gfrgroup_number;
        return current_google_gfrgroup_number++;
    }

    public void bindMobileAndGFRGroupForGoogleTest(String unknownImei) {
        AegisCoreObject mobile = createGoogleTestMobile(unknownImei);
        // Subtracting 10 turns the group number into its array slot.
        AegisCoreObject googleGFR = mGoogleGFRGroupsArr[iterateCurrentGoogleTestersGfrNum() - min_google_gfrgroup_number];
        try {
            // The group is the first endpoint of the link and the mobile the second, with empty
            // link data.
            core.SetLink(googleGFR.GetType(), googleGFR.GetGUID(), mobile.GetType(), mobile.GetGUID(), "");
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }

    }

    private AegisCoreObject createGoogleTestMobile(String unknownImei) {
        try {
            AegisObjectsCollection mobilesGroupCollection = core.GetObjectsByType("GPSDEVICES");
            AegisCoreObject firstMobileGroup = mobilesGroupCollection.GetItem();
            // The mobile is created under the first GPSDEVICES item, and its name embeds the IMEI.
            AegisCoreObject googleMobile = firstMobileGroup.CreateChildObject("MOBILE", "Google tester mobile(" + unknownImei + ")");
            googleMobile.SetParamString("imei", unknownImei);
            googleMobile.Update();
            return googleMobile;
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }
        return null;
    }

    private AegisCoreObject createGoogleTestGfr(int number, AegisCoreObject groupsFRParent) {
        try {
            // A null parent is replaced by the first GROUPSFR item.
            if (groupsFRParent == null) {
                final AegisObjectsCollection groupsFR = core.GetObjectsByType("GROUPSFR");
                groupsFRParent = groupsFR.GetItem();
            }
            AegisCoreObject googleGFR = groupsFRParent.CreateChildObject("GROUPFR", "Google tester GroupFR " + number);
            googleGFR.SetParamInt("number", number);
            googleGFR.Update();

            return googleGFR;
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void initCallForGoogleTestGfr(GroupFR googleGfr) {
        // Any existing linked object counts as an earlier call, so the method returns without
        // linking or sending anything.
        if (!googleGfr.getLinkedObjects().isEmpty())  //gfr is already called
            return;
        try {
            AegisCoreObject destinationObject = findDestinationObject();
            core.SetLink(destinationObject.GetType(), destinationObject.GetGUID(), "GROUPFR", googleGfr.getGuid(), createFakeLinkDataStr(destinationObject));
            // The first message is addressed to the destination, with the group GUID in parameter
            // 2.
            AegisMsg reportMsg = core.CreateMsg();
            reportMsg.SetGUID(destinationObject.GetGUID());
            reportMsg.SetType(destinationObject.GetType());
            reportMsg.SetAction(AegisConstants.MSG_ACTION_GFR_CALL);
            reportMsg.SetParamStr(2, googleGfr.getGuid());
            core.SendMsg(reportMsg);
            // Re-fetches the group from the core and updates it before the second message is sent.
            AegisCoreObject gfrObj = core.GetObject("GROUPFR", googleGfr.getGuid());
            gfrObj.Update();
            // The second message is addressed to the group, carrying the destination GUID in
            // parameter 2 and its type in parameter 3.
            AegisMsg callGfrMsg = core.CreateMsg();
            callGfrMsg.SetGUID(googleGfr.getGuid());
            callGfrMsg.SetType("GROUPFR");
            callGfrMsg.SetAction(AegisConstants.MSG_ACTION_GFR_CALL);
            callGfrMsg.SetParamStr(2, destinationObject.GetGUID());
            callGfrMsg.SetParamStr(3, destinationObject.GetType());
            core.SendMsg(callGfrMsg);
        } catch (HresultNotNullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds JSON with call_state 1 and a faults entry that lists the GUID of the destination's
     * first ZONE_OPS descendant.
     */
    private String createFakeLinkDataStr(AegisCoreObject destinationObj) throws HresultNotNullException {
        final AegisObjectsCollection zones = destinationObj.GetAllChildObjects("ZONE_OPS");
        AegisCoreObject fZone = zones.GetItem();
        return "{\"call_state\":1,\"faults\":[{\"ZONE_OPS\":[\"" + fZone.GetGUID() + "\"]}]}";
    }

    private AegisCoreObject findDestinationObject() throws HresultNotNullException {
        try {
            // fixed destination object; falls back to the first OBJECT if it is missing
            return core.GetObject("OBJECT", "{5D89153F-4E96-40AF-90E4-65660ABDE888}");
        } catch (HresultNotNullException e) {
            e.printStackTrace();
            // Fallback: uses the first OBJECT the core returns.
            AegisObjectsCollection allObjects = core.GetObjectsByType("OBJECT");
            return allObjects.GetItem();
        }
    }

}
