/*
 * Decides once whether this process runs as an online server, taking the validity of the decoded
 * certificate when it is an IDOnlineCertificate, and caches that answer.
 */
package com.id.shared.licence;

public class OnlineServerStatus {

    private OnlineCertificateReader ocr;

    /**
     * Null means not yet computed; after the first call it is never null again.
     */
    private Boolean resultCache = null;

    public OnlineServerStatus(OnlineCertificateReader r) {
        ocr = r;
    }

    public boolean isOnlineServer() {
        if (resultCache == null) {
            try {
                String rawCertificate = ocr.getRawOnlineCertificate();
                IDLicenceUnitDecoder decoder = new IDLicenceUnitDecoder();
                IDLicenceUnit unit = decoder.decode(rawCertificate);
                if (unit instanceof IDOnlineCertificate) {
                    this.resultCache = unit.isValid();
                }
            } catch (Throwable t) {
            }
            // Any throwable, or a decoded unit of another type, leaves the cache null here, so the
            // answer becomes FALSE.
            if (resultCache == null) {
                resultCache = Boolean.FALSE;
            }

        }
        return this.resultCache;
    }

}
