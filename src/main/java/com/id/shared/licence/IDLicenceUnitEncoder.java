package com.id.shared.licence;

import com.id.shared.encryption.rsa.RSAEncoder;
import com.id.shared.encryption.rsa.RSAException;
import com.id.shared.encryption.rsa.RSAKey;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds encrypted licence strings that IDLicenceUnitDecoder can read back.
 */
public class IDLicenceUnitEncoder {

  private RSAEncoder encoder;

  /***************************************************************************
   * Standard Konstruktor
   * 
   * @param hexKeyString
   * @throws RSAException
   * @throws ParseException
   **************************************************************************/
  public IDLicenceUnitEncoder(String hexKeyString) throws RSAException, ParseException {
    RSAKey key = new RSAKey(hexKeyString);
    encoder = new RSAEncoder(key);
  }

  public String encode(IDLicenceUnit unit) throws RSAException {
    if (unit == null) {
      return null;
    }
    // The decoder splits the decrypted text field by field, so this relies on the unit's toString
    // output following that field layout. A null unit gives null.
    return encoder.encrypt(unit.toString());
  }

  /***************************************************************************
   * Erstellt eine verschlüsselte Modullizenz für das gegebene Modul
   * 
   * @param hexKeyString
   * @param user
   * @param moduleNr
   * @param runUntil noch gültig bis
   * @return String
   **************************************************************************/
  public static String simplifiedModuleLicenceCreation(String hexKeyString, String user, int moduleNr, Date runUntil) {
    // The reader always returns no certificate. The licence is created with dongle and online off,
    // empty extra data, creation now, no test version, version 1 and not limited.
    IDModuleLicence licence = new IDModuleLicence(new OnlineServerStatus(new OnlineCertificateReader() {

      @Override
      public String getRawOnlineCertificate() {
        return null;
      }
    }), false, false, user, "", new Date(), runUntil, moduleNr, false, 1, false);
    try {
      return new IDLicenceUnitEncoder(hexKeyString).encode(licence);
    } catch (Exception e) {
      // Key and encryption errors are rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  /***************************************************************************
   * Erstellt eine verschlüsselte Modullizenz; das Ablaufdatum wird im Format yyyy-MM-dd erwartet.
   * 
   * @param certificateKey
   * @param user
   * @param moduleNr
   * @param expiration_string
   * @return String
   **************************************************************************/
  public static String simplifiedModuleLicenceCreation(String certificateKey, String user, int moduleNr, String expiration_string) {
    // The input date uses dashes, unlike the yyyyMMdd form inside the licence. An unparsable date
    // becomes a RuntimeException.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    try {
      return IDLicenceUnitEncoder.simplifiedModuleLicenceCreation(certificateKey, user, moduleNr, format.parse(expiration_string));
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  /***************************************************************************
   * Erstellt eine verschlüsselte Modullizenz für das Modul mit dem gegebenen Dateinamen, sonst wird eine Exception
   * geworfen.
   * 
   * @param certificateKey
   * @param user
   * @param moduleFileName
   * @param expiration_string
   * @return String
   **************************************************************************/
  public static String simplifiedModuleLicenceCreation(String certificateKey, String user, String moduleFileName, String expiration_string) {
    int index = 0;
    boolean moduleFound = false;
    // The module number is the position of the first matching name in
    // IDModule.MODULE_PWD_FILENAMES, so reordering that array changes the numbers issued.
    for (String module : IDModule.MODULE_PWD_FILENAMES) {
      if (moduleFileName.equals(module)) {
        moduleFound = true;
        break;
      }
      index++;
    }
    if (!moduleFound) {
      throw new RuntimeException(String.format("Kein Lizenzmodule für \"%s\" gefunden!", moduleFileName));
    }
    return IDLicenceUnitEncoder.simplifiedModuleLicenceCreation(certificateKey, user, index, expiration_string);
  }
}
