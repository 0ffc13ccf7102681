/*
 * Turns an RSA-encrypted licence string into a client licence, module licence or online
 * certificate object, or into null if it cannot be read. decode first checks a static blacklist
 * and a static replacement map, then decrypts through a static ten-entry cache and hands the plain
 * text to parseDecryptedLicenceUnitString. That method splits the text on '|', reads a one-letter
 * type and a version number from the first field, and picks one of three type-specific parsers.
 * Each parser reads fields by fixed index and returns null on any exception, so malformed input
 * never raises to the caller. A console main lets a user paste strings and see the decoded result.
 */
package com.id.shared.licence;

import com.id.shared.app.util.LRUCache;
import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.numeric.NumberCoderException;
import com.id.shared.encryption.rsa.RSAEncoder;
import com.id.shared.encryption.rsa.RSAException;
import com.id.shared.encryption.rsa.RSAKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Hilfsklasse zum Entschlüsseln einer Lizenzeinheit.<br>
 * Entschlüsselt ein Lizenzstring in ein Lizenzobjekt.<br>
 * Lizenzen aus der Blacklist werden nach dem Entschlüsseln mit {@link IDLicenceUnit#invalidate()} ungültig gemacht.
 * </p>
 */
public class IDLicenceUnitDecoder {
  private static final Logger LOGGER = LoggerFactory.getLogger(IDLicenceUnitDecoder.class);

  /**
   * Single character that divides the decrypted licence into fields; it is wrapped in a regex
   * character class when splitting because '|' alone would mean alternation.
   */
  final static char SEPARATOR = '|';
  final static String OPTION_SEPARATOR = ";";
  final static String OPTION_VALUE_NAME_SEPARATOR = "=";

  /**
   * Public key text handed to RSAKey in the constructor, in two parts joined by a colon; every
   * instance decrypts with this same key.
   */
  private static final String publicIDRSAKeyString =

      "14mug1CKpjVn4Q87eH2bLa2a7oThJMhlVLK0wkqc6z5r" + ":" + "2Vs56QIxGG0adTT4s9KjF8zj9FBHoc3bvuGzKGdSeu2x";

  /**
   * Lizenztypen: Client, Modul und Online Zertifikat
   */
  final static String LICENCE_TYPE_CLIENT = "C";
  final static String LICENCE_TYPE_MODULE = "M";
  final static String LICENCE_TYPE_ONLINE_CERT = "Z";

  /**
   * Field positions in the split licence text; the meaning of positions 6 to 8 depends on the
   * licence type, which is why several constants share one number.
   */
  private final static int IDX_TYPE = 0;
  private final static int IDX_FORCE_DONGLE_CHECK = 1;
  private final static int IDX_USER = 2;
  private final static int IDX_EXTRA_DATA = 3;
  private final static int IDX_CREATION_DATE = 4;
  private final static int IDX_EXPIRATION_DATE = 5;
  private final static int IDX_ACCESS_LEVEL = 6;
  /**
   * Same position as IDX_ACCESS_LEVEL: client licences read an access level here, module licences
   * a module number.
   */
  private final static int IDX_MODULE_NR = 6;
  private final static int IDX_TESTVERSION = 7;
  private final static int IDX_PERMITTED_SERVICES = 7;
  private final static int IDX_OPTIONS = 8;
  private final static int IDX_ALLOW_ALL_MODE = 8;
  private final static int IDX_FORBIDDEN_SERVICES = 9;

  /**
   * Bit positions inside the numeric flags field at IDX_FORCE_DONGLE_CHECK, read by parseBoolBits.
   */
  private final static int BIT_NR_DONGLE = 0;
  private final static int BIT_NR_ONLINE_LICENCE = 1;
  private final static int BIT_NR_LIMITED = 2;

  /**
   * parseBoolBits only copies these positions, so any other bits set in the flags number are
   * dropped.
   */
  private final static int[] BIT_NRS = { BIT_NR_DONGLE, BIT_NR_ONLINE_LICENCE, BIT_NR_LIMITED };

  /****************************************************************************
   * Felder BlackList: gesperrte Lizenzen. ReplaceList: Lizenzen, die durch eine andere ersetzt werden.
   ****************************************************************************/
  private static final Set<String> blackList;
  /**
   * Maps an encrypted licence to the encrypted licence used in its place; decode applies a single
   * lookup, it does not follow a chain of replacements.
   */
  private static final Map<String, String> replaceList;
  static {
    // Exact encrypted strings compared with equals in decode; a licence that differs by any
    // character is not matched.
    Set<String> buffer = new HashSet<>();
    buffer.add("20BR5ycrWY195ygDODTcOrKhYkL6euIPwhM27jm5QEZY1t45pZmus5seUx6j3ECSh3fsNIxXtVGrhxFwheHbkPhS");
    buffer.add("20BR5ycrWY195ygDODTcOrKhYkL6euIPwhM27jm5QEZY0bOMZvjOLg4bTP0vulTtx7i7xL2BGnchy6eTo9NBRwpc");
    buffer.add("2c0BevffNaGoMtKtwC0LtpTIodUuBr7zi3ajZdAsPZW51rLaSYxPcecEzCmn3V2PeEObXtl7fJqierNnTj9MDAd02BKTqxV5wA8jaFAfwmbT8nVZbukHmeZ2UDG9DKtvMe8i");
    buffer.add("0fmy7NIiM9txJDdlbXFlfC1VYBpMFurF5npUqyNHqFmU04rJhZ6j5T1Y6kLfkhRbMAXQU8CsSDNZKmLbEe1xXfDL0XXWUpsPT0Ul1laSDSweG5QkojuTr6IcmewmCIubL0qa1m0Dh4ufrgkAvyFi50eL6XJYnwUngMQ80tCgGLKqI9gS");
    buffer.add("2GLXFM42czRyCgmbsNwwTgyHFPokBeEaVMOOOmV9y1lC1Gjlvcki1rXX6hGZHTVPYvDMhJVA4FJSvuMBU5WFpj0V");
    buffer.add("27u1sMPFDL8hD4vOqFPG7OqgTR84y9csQ5qrqXHMluf51f01CRBojSJKsqNoMtobyQEw9iMOb5ECjTFG4VuPreLj0Kh96pq43m1kw9vPfXh91p4L9hqFm2XrKbdg7NY9H6ZA02JcIEe7B6tYaaML3HhbLdQAKwwBICW4437XDNSwlu2q");
    buffer.add("27u1sMPFDL8hD4vOqFPG7OqgTR84y9csQ5qrqXHMluf51f01CRBojSJKsqNoMtobyQEw9iMOb5ECjTFG4VuPreLj0GhnttWC15qFizxWqA46j4dnAOsiNewO1AK5COR4LeiW1atairOxjwcGKbAkMf5cHM16msaWUpiJBpHAVJv8FMpa");
    buffer.add("2yQO1GGuYsE8biPjC4yFpTvPXm8TojWapEZEsHQWaCys1N5Kjw8Ggii081oxg7iNGGfMUTkLdj8DXkQyycxbUA5Y");
    buffer.add("2s34ZYShqEboQpC0JUQGDNuIJH2TLkdZrDukPUOQu70Z0fqOxFWdIGkHBO4AwLW7A9qwFN3oKAl0fvpVkD9veNh41BI4ZduPMLL3eRuoieckYAef7Sa6ojHG2J8t52cjh6In0LtJh9aCPy7MhSvrSGKR2eq9g1MHhqWAq9x3BgEIwpJ3041OE6l7oGOvztY1DW5aI7XJylNcuo32g2m4eubnvKLL");
    buffer.add("2GtOEEPIZwS1Z6i8V38619FKxAiUoXdU1B81HubPFZ3f1Ihrq1y6T833KYbIhXJo60SpDNSWdmNaW9hLHJ7DzrM50lQCP9XsQ3fset67kG5V92glCG9GHxxAaYnJLDDNiaDj2kIH5WSWKMHd62c8lt0JJU73Lg1QtLxzOAJpOxVNLF4A1Bv9pEW7OiUtXn3F2vIWYAuRVIJLPq760n1zAQPRlzTl");
    buffer.add("15xIaquGc8okMMCA0E4hHpwlvYUNN0BOkkJsyPSSo7j40u6a5cVk32NtQT9ChOqWmCVEm1VIKLWUInq6HbinSeAA0TgWPB7SiGaAl3KZM95Os6PXtNUeYa7nQQJIkxW3pQWM2QL3KDiVB8cwsULXN4pyZbgJBEcvha4QUGKjZsiAqEFM");
    // Wrapped unmodifiable so the static set cannot be changed after class initialisation.
    blackList = Collections.unmodifiableSet(buffer);

    Map<String, String> m = new HashMap<>();
      m.put(
          "06ldA1rqbMyRpkQrh7w3EpfNG4Bo0nLfdA3O9yDBMH4o1RRtoVewqtKOo4gupMVO1i8Ir69XZ7g1Oq0ngVQks7hT1Ch1eMpvpYUd4oJe2MRfvqWEY6hAynb3U9soNqop6C4P1VvQNA5HiTFZI7jXHGSLNXTpqdm6RgifcpUjx5EBPUJi",
          "1UoY1yjs72or4AzhUZ3B07Ie91JGKIQusmMPvd628tkq1RRtoVewqtKOo4gupMVO1i8Ir69XZ7g1Oq0ngVQks7hT1Ch1eMpvpYUd4oJe2MRfvqWEY6hAynb3U9soNqop6C4P0njhMdxaQqRRHtNb9PGINxg22umaH91GlMoIRhMCJqdc");
    m.put("1UoY1yjs72or4AzhUZ3B07Ie91JGKIQusmMPvd628tkq1RRtoVewqtKOo4gupMVO1i8Ir69XZ7g1Oq0ngVQks7hT1Ch1eMpvpYUd4oJe2MRfvqWEY6hAynb3U9soNqop6C4P0njhMdxaQqRRHtNb9PGINxg22umaH91GlMoIRhMCJqdc",
    					"1cI6iUq9IIqqyah90EgTinLGSwwpkjxMHKJai64nW8Xh1RRtoVewqtKOo4gupMVO1i8Ir69XZ7g1Oq0ngVQks7hT1Ch1eMpvpYUd4oJe2MRfvqWEY6hAynb3U9soNqop6C4P1cRT7vXMq7L0D8dpncVDOyPSeVd88NPPrwU8QunjZnie");
    replaceList = Collections.unmodifiableMap(m);
  }

  /**
   * Cache für bereits entschlüsselte Lizenzstrings (verschlüsselt -> entschlüsselt).
   */
  private static final LRUCache<String, String> cache = new LRUCache<>(10);

  /**
   * Built once in the constructor from the fixed public key and used for every decryption,
   * including the blacklist path.
   */
  private final RSAEncoder rsaEncoder;
  /**
   * Constructed with 62 and used only by parseBitSetField to turn the service fields into numbers.
   */
  private final NumberCoder numberCoder;
  /**
   * Passed into every licence object the parsers create, and asked by decode whether a blacklist
   * hit should be logged.
   */
  private final OnlineServerStatus onlineServerStatus;

  /**
   * Checked parsing and key errors are wrapped in IllegalStateException, so construction either
   * yields a fully usable decoder or throws.
   */
  public IDLicenceUnitDecoder(OnlineCertificateReader certReader) {
    try {
      RSAKey key = new RSAKey(publicIDRSAKeyString);
      rsaEncoder = new RSAEncoder(key);
      numberCoder = new NumberCoder(62);
      onlineServerStatus = new OnlineServerStatus(certReader);
    } catch (ParseException | RSAException | NumberCoderException e) {
      throw new IllegalStateException("Error while initializing IDLicenceUnitDecoder", e);
    }
  }

  /**
   * Builds the decoder with a null certificate reader, which is passed on unchanged to
   * OnlineServerStatus.
   */
  public IDLicenceUnitDecoder() {
    this(null);
  }

  /***************************************************************************
   * decodiert die gegeben verschlüsselte Lizenz Methode
   * 
   * @param encryptedLicenceUnit
   * @return IDLicenceUnit decodierte Lizenz Einheit oder null
   **************************************************************************/
  public IDLicenceUnit decode(String encryptedLicenceUnit) {
    // Blacklisted strings skip the replacement map and the cache and are decrypted directly.
    if (blackList.contains(encryptedLicenceUnit)) {
      //__ invalidieren wir diese Lizenz
      IDLicenceUnit result = null;
      String sLIC;
      try {
        sLIC = rsaEncoder.decrypt(encryptedLicenceUnit);
        result = parseDecryptedLicenceUnitString(sLIC);
        result.invalidate();
      } catch (Exception e) {
        // On any failure the log message shows the encrypted text instead of the decrypted text.
        sLIC = encryptedLicenceUnit;
      }
      if (onlineServerStatus.isOnlineServer()) { // Loggen wir für den Admin
        LOGGER.warn(String.format("BLACKLIST: Zugriffsversuch mit geblockter Lizenz [%s]", sLIC));
      }
      // The caller gets the parsed but invalidated licence, or null if it could not be read.
      return result;
    }
    // Replacement happens before the cache lookup, so the cache key is the replacing string, not
    // the one passed in.
    if (replaceList.containsKey(encryptedLicenceUnit)) {
      encryptedLicenceUnit = replaceList.get(encryptedLicenceUnit);
    }
    try {
      // The cache is static and shared by all decoder instances; with ten entries, older strings
      // are evicted and decrypted again when next seen.
      String decryptedLicenceUnit = cache.get(encryptedLicenceUnit);
      if (decryptedLicenceUnit == null) {
        decryptedLicenceUnit = this.rsaEncoder.decrypt(encryptedLicenceUnit);
        // Only successful decryptions are stored, because a throwing decrypt jumps to the catch
        // first; a parse failure still leaves its decrypted text cached.
        cache.put(encryptedLicenceUnit, decryptedLicenceUnit);
      }
      return parseDecryptedLicenceUnitString(decryptedLicenceUnit);
    } catch (Exception e) {
      // Decryption and parsing failures of every kind collapse to null, the same result as an
      // unknown licence type.
      return null;
    }
  }

  /****************************************************************************
   * Liefert die geparste Lizenz zurück oder null, wenn die Lizenz nicht geparst werden konnte
   * 
   * @param decryptedLicenceUnit
   * @return IDLicenceUnit die geparste Lizenz oder NULL wenn diese nicht gefunden wurde etc.
   ***************************************************************************/
  private IDLicenceUnit parseDecryptedLicenceUnitString(String decryptedLicenceUnit) {
    IDLicenceUnit result = null;
    // Trailing empty fields are dropped by split, so a licence ending in empty fields gives a
    // shorter array and a later index access fails inside a parser.
    String[] licencePartsArray = decryptedLicenceUnit.split("[" + SEPARATOR + "]");
    if (licencePartsArray != null && licencePartsArray.length > 0) {
      // Typ und Version holen
      String typeAndVersion = licencePartsArray[IDX_TYPE];
      // The first character is the type; for example "C5" gives type "C" and version 5.
      String type = typeAndVersion.length() > 0 ? typeAndVersion.substring(0, 1) : "";
      // A bare type such as "M" counts as version 1; an empty first field gives type "" and
      // matches no parser, so the result stays null.
      String versionNo = typeAndVersion.length() > 1 ? typeAndVersion.substring(1) : "1";

      try {
        // A non-numeric version such as "Cx" throws here and ends in null.
        int iVersionNo = Integer.parseInt(versionNo);
        if (type.equals(LICENCE_TYPE_CLIENT)) {
          result = parseClientLicence(licencePartsArray, iVersionNo);
        } else if (type.equals(LICENCE_TYPE_MODULE)) {
          result = parseModuleLicence(licencePartsArray, iVersionNo);
        } else if (type.equals(LICENCE_TYPE_ONLINE_CERT)) {
          result = parseOnlineCertificate(licencePartsArray, iVersionNo);
        }
      } catch (Exception e1) {
        result = null;
      }

    }
    return result;
  }

  /***************************************************************************
   * Liefert das Online Zertifikat zurück oder null wenn das Online Zertifikat ungültig ist.
   * 
   * @param values
   * @param version
   * @return IDOnlineCertificate
   **************************************************************************/
  private IDLicenceUnit parseOnlineCertificate(String[] values, int version) {
    IDLicenceUnit result = null;
    try {
      // The online certificate uses only the online-licence bit of the flags field; dongle and
      // limited bits are ignored.
      BitSet flags = parseBoolBits(values[IDX_FORCE_DONGLE_CHECK]);
      result = new IDOnlineCertificate(onlineServerStatus, flags.get(BIT_NR_ONLINE_LICENCE), values[IDX_USER], values[IDX_EXTRA_DATA],
          parseDateField(values[IDX_CREATION_DATE]), parseDateField(values[IDX_EXPIRATION_DATE]), version);
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  /****************************************************************************
   * 
   * @param licencePartsArray
   * @param majorVersionNo
   * @return IDModuleLicence
   ***************************************************************************/
  private IDModuleLicence parseModuleLicence(String[] licencePartsArray, int majorVersionNo) {
    IDModuleLicence moduleLicence = null;
    try {
      // Example: flags field "5" is binary 101, giving dongle true, online false and limited true.
      BitSet forceDongleCheck = parseBoolBits(licencePartsArray[IDX_FORCE_DONGLE_CHECK]);
      moduleLicence = new IDModuleLicence(onlineServerStatus, forceDongleCheck.get(BIT_NR_DONGLE), forceDongleCheck.get(BIT_NR_ONLINE_LICENCE),
          licencePartsArray[IDX_USER], licencePartsArray[IDX_EXTRA_DATA], parseDateField(licencePartsArray[IDX_CREATION_DATE]),
          parseDateField(licencePartsArray[IDX_EXPIRATION_DATE]), parseIntField(licencePartsArray[IDX_MODULE_NR]),
          parseBoolField(licencePartsArray[IDX_TESTVERSION]), majorVersionNo, forceDongleCheck.get(BIT_NR_LIMITED));

      // The options field is optional for module licences; a licence with only nine fields gets no
      // options set.
      if (IDX_OPTIONS < licencePartsArray.length) {
        Properties options = parseOptions(licencePartsArray[IDX_OPTIONS]);
        moduleLicence.setOptions(options);
      }
    } catch (Exception e) {
      moduleLicence = null;
    }
    return moduleLicence;
  }

  private Properties parseOptions(String option_string) {
    Properties result = new Properties();
    // Example: "a=1;b=2;c" yields properties a=1 and b=2; "c" is skipped.
    String[] optionsArray = option_string.split(OPTION_SEPARATOR);
    for (int idx = 0; idx < optionsArray.length; idx++) {
      String[] nameAndValue = optionsArray[idx].split(OPTION_VALUE_NAME_SEPARATOR);
      // Entries without exactly one '=' are skipped, so "k=v=w" is ignored; a repeated name keeps
      // the last value.
      if (nameAndValue.length == 2) {
        String name = nameAndValue[0];
        String value = nameAndValue[1];
        result.setProperty(name, value);
      }
    }
    return result;
  }

  /**************************************************************************
   * 
   * @param licencePartsArray
   * @param majorVersionNo
   * @return IDClientLicence
   *************************************************************************/
  private IDClientLicence parseClientLicence(String[] licencePartsArray, int majorVersionNo) {
    IDClientLicence clientLicence = null;
    try {
      BitSet forceDongleCheck = parseBoolBits(licencePartsArray[IDX_FORCE_DONGLE_CHECK]);
      // Stays null for version 1 licences, which carry no permitted-services field.
      BitSet permittedServices = null;
      if (majorVersionNo >= 2) {
        permittedServices = parseBitSetField(licencePartsArray[IDX_PERMITTED_SERVICES]);
      }
      BitSet forbiddenServices = null;
      boolean allowAllServiceIds = false;
      // From version 5 on, position 8 holds the allow-all flag and position 9 the forbidden
      // services; below 5 both stay at false and null.
      if (majorVersionNo >= 5) {
        forbiddenServices = parseBitSetField(licencePartsArray[IDX_FORBIDDEN_SERVICES]);
        allowAllServiceIds = parseBoolField(licencePartsArray[IDX_ALLOW_ALL_MODE]);
      }
      clientLicence = new IDClientLicence(onlineServerStatus, forceDongleCheck.get(BIT_NR_DONGLE), forceDongleCheck.get(BIT_NR_ONLINE_LICENCE),
          licencePartsArray[IDX_USER], licencePartsArray[IDX_EXTRA_DATA], parseDateField(licencePartsArray[IDX_CREATION_DATE]),
          parseDateField(licencePartsArray[IDX_EXPIRATION_DATE]), parseIntField(licencePartsArray[IDX_ACCESS_LEVEL]), majorVersionNo, permittedServices,
          forceDongleCheck.get(BIT_NR_LIMITED), allowAllServiceIds, forbiddenServices);
    } catch (Exception e) {
      clientLicence = null;
    }
    return clientLicence;
  }

  /****************************************************************************
   * parst die Nummer (Basis 62) in einen BitSet
   * 
   * @param licenceServices
   * @return BitSet
   ***************************************************************************/
  private BitSet parseBitSetField(String licenceServices) throws NumberCoderException {
    // The service field is read as a number in the coder's base and its binary digits become the
    // set bits, so service n is permitted when bit n is one.
    BigInteger integerValue = this.numberCoder.string2Number(licenceServices);
    return NumberCoder.bigIntToBitSet(integerValue);
  }

  /****************************************************************************
   * parses the given number String to an integer
   * 
   * @param number
   * @return int Wert
   ***************************************************************************/
  private int parseIntField(String number) throws NumberFormatException {
    return Integer.parseInt(number);
  }

  /**
   * parst eine Nummer als Boolean.
   * 
   * @param zeroOrOne
   * @return boolean True=1, False=0
   * @throws ParseException
   */
  private boolean parseBoolField(String zeroOrOne) throws ParseException {
    // Only the exact strings "1" and "0" are accepted; null, "true", " 1" or anything else throws
    // ParseException.
    if (zeroOrOne != null) {
      if (zeroOrOne.equals("1")) {
        return true;
      } else if (zeroOrOne.equals("0")) {
        return false;
      }
    }
    throw new ParseException("", 0);
  }

  /**
   * parst einen String zu einem Datum
   * 
   * @param yyyyMMddString
   * @return Date Das Datum
   * @throws ParseException
   */
  private Date parseDateField(String yyyyMMddString) throws ParseException {
    // A new formatter per call; SimpleDateFormat is lenient by default, so an out-of-range month
    // such as 13 rolls into the next year instead of failing.
    DateFormat format = new SimpleDateFormat("yyyyMMdd");
    return format.parse(yyyyMMddString);
  }

  private BitSet parseBoolBits(String param) throws IllegalArgumentException {
    BitSet result = new BitSet();
    // Non-numeric text throws NumberFormatException, which is an IllegalArgumentException, so both
    // error cases share the declared type.
    int bits = Integer.parseInt(param);
    if (bits < 0) {
      throw new IllegalArgumentException();
    }
    for (int idx = 0; idx < BIT_NRS.length; idx++) {
      int bitNr = BIT_NRS[idx];
      // Tests each listed bit with a mask; the value is non-negative here, so a greater-than-zero
      // test is enough.
      result.set(bitNr, ((bits & (1 << bitNr)) > 0));
    }
    return result;
  }

  /****************************************************************************
   * für Testzwecke
   * 
   * @param args ungenutzt
   ***************************************************************************/
  public static void main(String[] args) {
    BufferedReader commandLineReader = new BufferedReader(new InputStreamReader(System.in));

    System.out.println("Eingabe: verschlüsselte ID Lizenz");
    System.out.println("Ausgabe: entschlüsselte ID Lizenz");
    System.out.println("(Beenden mit \"q\")");

    // Uses the no-argument constructor, so the status object is built without a certificate
    // reader.
    IDLicenceUnitDecoder unitDecoder = new IDLicenceUnitDecoder();
    boolean quit = false;
    while (!quit) {
      System.out.print("ID Licence Tester> ");
      try {
        String command = commandLineReader.readLine();
        if (command.equals("q")) {
          quit = true;
        } else {
          // Every line other than "q" is treated as an encrypted licence and goes through the full
          // decode path, including blacklist, replacement and cache.
          IDLicenceUnit unit = unitDecoder.decode(command);
          if (unit != null) {
            System.out.println(unit);
            System.out.println("Gültig: " + unit.isValid());
          } else {
            // Printed for every null result, which covers blacklisted strings that failed to
            // parse, decryption failures and parse failures alike.
            System.out.println("Keine von ID erstellte Lizenz!");
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        // A read error ends the loop instead of prompting again.
        quit = true;
      }
    }
  }

}
