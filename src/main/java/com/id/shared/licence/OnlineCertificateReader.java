/*
 * Supplies the raw certificate text that OnlineServerStatus decodes and validates.
 */
package com.id.shared.licence;

public interface OnlineCertificateReader {
    public String getRawOnlineCertificate();
}
