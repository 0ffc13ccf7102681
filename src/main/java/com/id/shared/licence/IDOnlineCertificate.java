/*
 * Marks a licence unit as an online-server certificate. It passes validOnline and daemon as false
 * to the base class and adds no state, so OnlineServerStatus tells it apart by type alone.
 */
package com.id.shared.licence;

import java.util.Date;

public class IDOnlineCertificate extends IDLicenceUnit {

    IDOnlineCertificate(OnlineServerStatus oss, boolean demo,
            String erstellerKurz,
            String erstellerName,
            Date gueltigStartTag,
            Date gueltigStopTag,
            int maxQuota) {
        super(oss, false, demo, erstellerKurz, erstellerName, gueltigStartTag, gueltigStopTag, maxQuota, false);
    }

}
