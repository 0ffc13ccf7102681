package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.IDLOGIKClientInterface;
import com.id.idlogik.app.IDLOGIKUtils;
import com.id.idlogik.app.ParameterErrorDescriptor;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.SessionStore;
import com.id.idlogik.app.Task;
import com.id.shared.app.util.IntSet;
import com.id.shared.app.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDLOGIKClient implements IDLOGIKClientInterface
{
  protected static final String PARAM_SESSION_ID = "SESSION_ID";
  public static final int PROTOCOL_TYPE_TEXT = 0;
  public static final int PROTOCOL_TYPE_XML = 1;

  private static final int DEFAULT_WAIT = 10000;


  protected volatile boolean retryAtNoSessionID = false;

/**
   * Verwaltung der Klienten-internen Session-IDs:
   * zu jeder vergebenen Session-ID die Zuordnung Server-Index -> Session-ID auf diesem Server.
   */
  final private HashMap<String, HashMap<Integer, String>> sessionMapping = new HashMap<String, HashMap<Integer, String>>();
  private static final String PARAM_NAME = "NAME";
  private static final String PARAM_COMPUTER = "COMPUTER";
  private static final String PARAM_IP = "IP";
  private static final String PARAM_LICENCE = "LICENCE";
  private static final String ENCODING_UTF_8 = "UTF-8";
  private static final Logger logger = LoggerFactory.getLogger(IDLOGIKClient.class);

  private String[] hosts;
  private int[] ports;

  private String host = "";
  private int port = -1;
  private String sessionID = "";

  private boolean autoLogin = true;
  private int timeout = -1;
  protected volatile boolean useWaitDialog = true;

  private String licence;
  private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

  private boolean logErrors = true;
  private boolean logParameters = true;

  private int maxReconnect = -1;
  private IDLogikClientLicenceInfo clientLicenceInfo = null;

  private IDLicenceInfoModule[] moduleLicenceInfo = new IDLOGIKClientInterface.IDLicenceInfoModule[0];

  final private IntSet availableModules = new IntSet();

  private boolean useLoadBalancing = false;

  private int wait = DEFAULT_WAIT;

  private final Set<String> ignoreWrongParameterLogging = new HashSet<String>(); {
    ignoreWrongParameterLogging.add("user.Authenticate");
  }

  private volatile boolean canceled = false;

  private final IDLOGIKProtocol protocol;

  private static final int DEFAULT_CONNECTION_TIMEOUT = 1000;

  public IDLOGIKClient()
  {
    String protocolversion = System.getProperty("idlogik.protocol");
    if ("22".equals(protocolversion)) {
      protocol = new IDLOGIKTextProtocol22();
    }
    else {
      protocol = new IDLOGIKTextProtocol23();
    }
  }

  public IDLOGIKClient(String host, int port)
  {
    this();
    useLoadBalancing = false;
    this.host = host;
    this.port = port;
  }


  public IDLOGIKClient(String[] servers, int[] rports)
  {
    this();
    useLoadBalancing = true;
    this.hosts = servers;
    this.ports = rports;
  }

  public static String getErrorMessage(int errorCode)
  {
    return IDLOGIKUtils.getErrorMessage(errorCode);
  }

  /**
   * Calls the server and reconnects on connection problems.
   *
   * @param task task to be executed by the server
   * @return 0 on success any other value is a error.
   */
  @Override
  public int call(final Task task)
  {
    return call(task, false);
  }

  /**
   * Calls the server and reconnects on connection problems.
   *
   * @param task          task to be executed by the server
   * @param keepSessionId do not overwrite an existing session id parameter
   * @return 0 on success any other value is a error.
   */
  public int call(final Task task, boolean keepSessionId)
  {
    if (logger.isDebugEnabled())
      logger.debug("calling " + task.getServiceName() + "...");

    int status = -1;
    long start = System.currentTimeMillis();

    status = useLoadBalancing == true ? internCall_LoadBalanced(task) : internCall(task);
    if (status == 0) {
      return status;
    }

    logError(task, status);

		/*
       *   Netzwerkfehler	-1000
       *   Timeout	1009
       *   kein Verbindungsaufbau	1008
       *   kein Verbindungsaufbau	1007
       *   server neu gebootet	1006
		 */


    if (isConnectionProblem(status) && maxReconnect != 0) {
      long stop = timeout == 0 ? Long.MAX_VALUE : start + timeout;

      if (System.currentTimeMillis() < stop) {
        long timeLeft = 0;
        int reconnected;
        do {
          reconnected = reconnect(status, stop);

          if (reconnected < 0) {
            return status;
          }
          else if (reconnected > 0) {
            if (!keepSessionId || !task.getParameter().containsKey(PARAM_SESSION_ID))
              task.getParameter().put(PARAM_SESSION_ID, sessionID);

            status = useLoadBalancing == true ? internCall_LoadBalanced(task) : internCall(task);

            if (status == 0) {
              return status;
            }
            logError(task, status);
          }
          timeLeft = stop - System.currentTimeMillis();
          if (timeout > 0) {
            if (timeLeft > 0) {
              logger.warn((timeLeft / 1000) + "s until timeout.");
            }
          }
        }
        while (isConnectionProblem(status) && timeLeft > 0 && reconnected >= 0);
      }
      else {
        logger.warn("Timeout reached. ID LOGIK Call canceled.");
      }
    }
    return status;
  }

  public void cancel()
  {
    canceled = true;
  }

  @Override
  public Map<String, String> currentExecutingServices()
  {
    return null;
  }

  @Override
  public IntSet getAvailableModules()
  {
    return availableModules;
  }

  /**
   * Returns additional informations about the current license.
   *
   * @see IDLogikClientLicenceInfo
   */
  @Override
  public IDLogikClientLicenceInfo getClientLicenceInfo()
  {
    return clientLicenceInfo;
  }

  public String getHost()
  {
    return host;
  }

  public String getLicence()
  {
    return licence;
  }

  public int getMaxReconnect()
  {
    return maxReconnect;
  }

  /**
   * Returns the license information of all modules.
   *
   * @see IDLOGIKClientInterface.IDLicenceInfoModule
   */
  @Override
  public IDLicenceInfoModule[] getModuleLicenceInfo()
  {
    return moduleLicenceInfo;
  }

  public int getPort()
  {
    return port;
  }

  @Override
  public String getSessionID()
  {
    return sessionID;
  }

  public int getTimeout()
  {
    return timeout;
  }

  @Override
  public SessionStore getUsers()
  {
    return null;
  }

  public int getWait()
  {
    return wait;
  }


  public boolean isAutoLogin()
  {
    return autoLogin;
  }

  public boolean isConnected()
  {
    return !(sessionID.equalsIgnoreCase(""));
  }

  public boolean isLogErrors()
  {
    return logErrors;
  }

  public boolean isRetryAtNoSessionID()
  {
    return retryAtNoSessionID;
  }

  public synchronized boolean isUseWaitDialog()
  {
    return useWaitDialog;
  }


  /**
   * 1. Standardlogin Aufruf
   */
  @Override
  public synchronized int login()
  {
    return login(null);
  }

  /*
   * 2. Login mit zusaetzlichen Logindaten
   */

  @SuppressWarnings("unchecked")
  public synchronized int login(Properties logindata)
  {
    int result = 0;
    availableModules.clear();
    clientLicenceInfo = null;
    moduleLicenceInfo = new IDLicenceInfoModule[0];
    try {
      if ((sessionID == null) || (sessionID.equals(""))) {
        final Task task = new Task("user.Login");
        final String NAME = System.getProperty("user.name");
        task.getParameter().put(PARAM_NAME, NAME);
        task.getParameter().put(PARAM_COMPUTER, java.net.Inet4Address.getLocalHost().getHostName());
        task.getParameter().put(PARAM_IP, java.net.Inet4Address.getLocalHost().getHostAddress());
        task.getParameter().put(PARAM_SESSION_ID, sessionID);

        final String licencestring = getLicence();
        if (licencestring != null) {
          task.getParameter().put(PARAM_LICENCE, licencestring);
        }

        // 2. Zusatz Logindaten
        if (logindata != null) {
          task.getParameter().putAll(logindata);
        }

        result = internCall(task);
        if (result == 0) {

          if (task.getResultItems().size() > 0) {
            // erster result enthaelt die Session ID
            ResultItem item = task.getResultItems().get(0);

            sessionID = item.getValue().toString();

            // zweiter result enthaelt weitere informationen zur clientlicence
            if (task.getResultItems().size() > 1) {
              item = task.getResultItems().get(1);

              clientLicenceInfo = new IDLogikClientLicenceInfo();
              clientLicenceInfo.ForceDongleCheck = TextUtils.getBoolFromString(item.getAttributes().get("FORCE_DONGLE_CHECK"));
              clientLicenceInfo.User = item.getAttributes().getProperty("USER");
              clientLicenceInfo.AccessLevel = item.getAttributes().getProperty("ACCESS_LEVEL");
              clientLicenceInfo.ExpirationDate = item.getAttributes().getProperty("END_DATE");
              clientLicenceInfo.FailedOnDongleError = TextUtils.getBoolFromString(item.getAttributes().get("REASON"));
              clientLicenceInfo.Valid = TextUtils.getBoolFromString(item.getAttributes().get("VALIDATE"));
              clientLicenceInfo.clientLicenceLimited = TextUtils.getBoolFromString(item.getAttributes().get("LIMITED"));
              clientLicenceInfo.limited = TextUtils.getBoolFromString(task.getResultItems().get(0).getAttributes().get("LIMITED"));
            }


            // alle results ab index 2 enthalten module_lizenzen, diese in ein array packen
            if (task.getResultItems().size() > 2) {
              moduleLicenceInfo = new IDLicenceInfoModule[task.getResultItems().size() - 2];
              for (int k = 2; k < task.getResultItems().size(); ++k) {
                item = task.getResultItems().get(k);
                int validate = TextUtils.getIntFromString(item.getAttributes().get("VALIDATE"), 2);
                if ((validate == 0) || (validate == 1)) {
                  moduleLicenceInfo[k - 2] = new IDLicenceInfoModule();

                  // Die uebliche LizenzInfo
                  moduleLicenceInfo[k - 2].User = item.getAttributes().getProperty("USER");
                  moduleLicenceInfo[k - 2].ExpirationDate = item.getAttributes().getProperty("END_DATE");
                  moduleLicenceInfo[k - 2].ModuleNr = item.getAttributes().getProperty("MODULE_ID");
                  moduleLicenceInfo[k - 2].ModuleName = item.getAttributes().getProperty("NAME");
                  moduleLicenceInfo[k - 2].Valid = TextUtils.getBoolFromString(item.getAttributes().get("VALIDATE"));
                  moduleLicenceInfo[k - 2].ForceDongleCheck = TextUtils.getBoolFromString(item.getAttributes().get("FORCE_DONGLE_CHECK"));
                  moduleLicenceInfo[k - 2].IsTestVersion = TextUtils.getBoolFromString(item.getAttributes().get("IS_TEST_VERSION"));
                  moduleLicenceInfo[k - 2].FailedOnDongleError = TextUtils.getBoolFromString(item.getAttributes().get("REASON"));
                  String attr = item.getAttributes().getProperty("REASON");
                  if (attr != null) {
                    moduleLicenceInfo[k - 2].FailedOnDBNotFoundError = attr.equals("2");
                  } else {
                    moduleLicenceInfo[k - 2].FailedOnDBNotFoundError = false;
                  }



                  moduleLicenceInfo[k - 2].Undecryptable = false;
                  moduleLicenceInfo[k - 2].UndecryptableLicence = "";
                  moduleLicenceInfo[k - 2].limited = TextUtils.getBoolFromString(item.getAttributes().get("LIMITED"));
                }
                else {
                  // nicht entschluesselbare Modullizenz
                  moduleLicenceInfo[k - 2] = new IDLicenceInfoModule();

                  // Die uebliche LizenzInfo
                  moduleLicenceInfo[k - 2].User = "";
                  moduleLicenceInfo[k - 2].ExpirationDate = "";
                  moduleLicenceInfo[k - 2].ModuleNr = "";
                  moduleLicenceInfo[k - 2].ModuleName = "";
                  moduleLicenceInfo[k - 2].Valid = false;
                  moduleLicenceInfo[k - 2].ForceDongleCheck = false;
                  moduleLicenceInfo[k - 2].IsTestVersion = false;
                  moduleLicenceInfo[k - 2].FailedOnDongleError = false;
                  moduleLicenceInfo[k - 2].FailedOnDBNotFoundError = false;


                  moduleLicenceInfo[k - 2].Undecryptable = true;
                  moduleLicenceInfo[k - 2].UndecryptableLicence = item.getAttributes().getProperty("INVALID_LICENCE_STRING");
                  moduleLicenceInfo[k - 2].limited = false;
                }

                // nur gueltige Module mit Nummer 0 bis 131 uebernehmen
                int id = TextUtils.getIntFromString(moduleLicenceInfo[k - 2].ModuleNr, -1);
                if (moduleLicenceInfo[k - 2].Valid && id >= 0 && id <= 0x83) {
                  availableModules.add(id);
                }
              }
            }
          }

          if (sessionID.equals("")) {
            result = 1006; // session id konnte nicht erzeugt werden
          } else if (isLogErrors()) {
            logger.info("Login auf " + getHost() + ":" + getPort() + " erfolgreich. SessionID= " + sessionID);
          }
        }
        else {
          logError(task, result);
        }
      }
    }
    catch (Exception e) {
      logger.error("Unexpected exception on login", e);
      result = -1000;
    }
    return result;
  }

  @Override
  public int logout()
  {
    int result = 0;
    try {
      if (!(sessionID.equals(""))) {
        final Task task = new Task("user.Logoff");
        task.getParameter().put(PARAM_SESSION_ID, sessionID);
        internCall(task);
        sessionID = "";
      }
    }
    catch (Exception e) {
      logger.error("Exception during logoff.", e);
      result = IDLOGIK_ERROR_NOT_CONNECTED;
    }
    return result;
  }


  public synchronized int reconnect(int status, long stop)
  {
    WaitDialog re = null;
    int result;

    if (useWaitDialog) {
      re = new WaitDialog(null, "ID LOGIK Server", "Die Verbindung zum ID LOGIK Server kann nicht hergestellt werden.\r\n\nMeldung: " + IDLOGIKUtils.getErrorMessage(status) + "\r\n\nBitte warten, reconnect...");
      Thread th2 = new Thread(re);
      th2.start();
    }
    else {
      logger.info("Die Verbindung zum ID LOGIK Server kann nicht hergestellt werden. Bitte warten, reconnect...");
    }

    result = reconnect(stop);
    // a cancel ends this reconnect only
    canceled = false;
    if (useWaitDialog && re != null) {
      re.setVisible(false);
      re.dispose();
    }
    return result;
  }


  public void setAutoLogin(boolean autoLogin)
  {
    this.autoLogin = autoLogin;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  @Override
  public void setLicence(String licence)
  {
    this.licence = licence;
  }

  public void setLogErrors(boolean logErrors)
  {
    this.logErrors = logErrors;
  }

  public void setLogParameters(boolean logParameters)
  {
    this.logParameters = logParameters;
  }

  public void setMaxReconnect(int maxReconnect)
  {
    this.maxReconnect = maxReconnect;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public void setRetryAtNoSessionID(boolean retryAtNoSessionID)
  {
    this.retryAtNoSessionID = retryAtNoSessionID;
  }

  @Override
  public void setSessionID(String sessionID)
  {
    this.sessionID = sessionID;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  /**
   * @return the connectionTimeout
   */
  public int getConnectionTimeout()
  {
    return connectionTimeout;
  }

  /**
   * @param connectionTimeout the connectionTimeout to set
   */
  public void setConnectionTimeout(int connectionTimeout)
  {
    this.connectionTimeout = connectionTimeout;
  }

  public synchronized void setUseWaitDialog(boolean useWaitDialog)
  {
    this.useWaitDialog = useWaitDialog;
  }

  public void setWait(int wait)
  {
    this.wait = wait;
  }

  @Override
  public String toString()
  {
    return host + ":" + port;
  }

  @Override
  public long uptime()
  {
    return 0;
  }

  @Override
  protected void finalize() throws Throwable
  {
    logout();
    super.finalize();
  }

  /**
   * Fuehrt den Call ohne Reconnect aus.
   */
  protected int internCall(final Task task)
  {
    InputStream input = null;
    DataOutputStream output;
    Task resultTask = null;
    int result = 0;
    task.setStatus(0);

    Socket s = null;
    boolean isConnected = false;
    boolean isNetworkError = false;


    try {
      // SESSION_ID Parameter immer setzen
      if (!task.getParameter().containsKey(PARAM_SESSION_ID)) {
        if (autoLogin && sessionID.equals("")) {
          login();
        }
        task.getParameter().put(PARAM_SESSION_ID, sessionID);
      }

      int MAX_RETRYS = maxReconnect > 0 ? maxReconnect : 10;
      int timeout = connectionTimeout >= 0 ? connectionTimeout : DEFAULT_CONNECTION_TIMEOUT;

      for (int retry = 0; retry < MAX_RETRYS; retry++) {
        try {

          s = createSocket();
          s.connect(new InetSocketAddress(host, port), timeout);
          if (this.timeout > -1) {
            s.setSoTimeout(this.timeout);
          }
          else {
            this.timeout = s.getSoTimeout();
          }
        }
        catch (SocketTimeoutException e) {
          if (logger.isDebugEnabled())
            logger.debug("SocketTimeoutException", e);
          try {
            if (s.isClosed() == false) {
              s.close();
            }
          }
          catch (Exception e1) {
            // do nothing
          }

          s = null;
          continue;
        }
        catch (SocketException e) {
          if (logger.isDebugEnabled())
            logger.debug("SocketException", e);
          try {
            if (s.isClosed() == false) {
              s.close();
            }
          }
          catch (Exception e1) {
            // do nothing
          }

          s = null;
          continue;
        }
        break;
      }

      if (s == null) {
        logger.info("Establishing a connection to '" + host + ":" + port + "' timed out after " + MAX_RETRYS + " attempts.");
        return IDLOGIK_ERROR_NOT_CONNECTED;
      }

      output = new DataOutputStream(s.getOutputStream());
      protocol.write(task, output, ENCODING_UTF_8, true);

      isConnected = true;

      input = new BufferedInputStream(s.getInputStream());
      String line = read(input, ENCODING_UTF_8);

      if (line == null || line.length() <= 0) {
        // leere Antwort: Protokollversion des Servers abfragen und ggf. mit aelterem Protokoll erneut senden
        IDLOGIKProtocolVersion serverVersion = getIdLogikServerProtokolVersion();
        if (serverVersion != null && !serverVersion.getVersion().equals(protocol.getVersion())) {
          try {
            // nur auf eine aeltere Protokollversion zurueckfallen
            float vNew = Float.parseFloat(serverVersion.getVersion());
            float vOld = Float.parseFloat(protocol.getVersion());

            if (vNew > 0 && vNew < vOld) {

              // neu connect
              s.close();
              s = createSocket();
              s.connect(new InetSocketAddress(host, port), timeout);

              // timeout setzen
              if (this.timeout > -1) {
                s.setSoTimeout(this.timeout);
              }
              else {
                this.timeout = s.getSoTimeout();
              }

              // protokol und daten schicken
              final IDLOGIKProtocol protokol = serverVersion.getNewInstance();
              logger.info("try to request ID LOGIK Server with --> " + protokol.getHeader());

              // request senden
              protokol.write(task, new DataOutputStream(s.getOutputStream()), ENCODING_UTF_8, true);

              // antwort lesen
              input = new BufferedInputStream(s.getInputStream());
              line = read(input, ENCODING_UTF_8);
              if (line != null) {
                resultTask = protokol.decompose(line);
              }
            }
          } catch (Exception ex) {
            logger.warn("Request with the older protocol failed", ex);
          }
        }
      }
      else {
        resultTask = protocol.decompose(line);
      }

      if (resultTask != null) {
        task.setResultItems(resultTask.getResultItems());
        task.setErrors(resultTask.getErrors());
        task.setStatus(resultTask.getStatus());

        result = task.getStatus();
      }
      else {
        logger.error("Invalid answer - wrong port? (" + line + ")");
        logger.error("Task: " + task.getServiceName() + ", " + task.getParameter());
        result = IDLOGIK_ERROR_NOT_CONNECTED;
      }
    }
    catch (java.net.ConnectException e) {
      logger.error("Connection problem", e);
      result = IDLOGIK_ERROR_NOT_CONNECTED;
      isNetworkError = true;
    }
    catch (java.net.SocketTimeoutException e) {
      logger.error("Socket timeout", e);
      result = IDLOGIK_ERROR_SOCKET_TIMEOUT;
      isNetworkError = true;
    }
    catch (java.net.SocketException e) {
      logger.error("Socket problem", e);
      result = IDLOGIK_ERROR_NOT_CONNECTED;
      isNetworkError = true;
    }
    catch (IOException e) {
      logger.error("IO problem", e);
      result = IDLOGIK_ERROR_NOT_CONNECTED;
      isNetworkError = true;
    }
    catch (Exception e) {
      result = IDLOGIK_ERROR_NOT_CONNECTED;
      logger.error("Unexpected exception", e);

      isNetworkError = true;
    }
    finally {
      if (isConnected && isNetworkError) {
        logger.error("ID LOGIK Server not reachable after calling a service.");
        logger.error("Service:   " + task.getServiceName());
        if (logParameters) {
          logger.error("Parameter: " + task.getParameter());
        }
      }
      try {
        if (input != null) {
          input.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (java.io.IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  protected Socket createSocket()
  {
    return new Socket();
  }

  /**
   * Fuehrt den Call per Loadbalancing aus. Login und Logoff werden an alle Server des Pools geschickt,
   * alle anderen Calls an einen zufaellig gewaehlten Server mit dessen Session-ID.
   */
  synchronized protected int internCall_LoadBalanced(final Task task)
  {
    InputStream input = null;
    DataOutputStream output;
    Task resultTask = null;
    int result = 0;

    Socket s = null;

    try {
      int timeout = 0;
      if (connectionTimeout >= 0 && connectionTimeout != DEFAULT_CONNECTION_TIMEOUT)
        timeout = connectionTimeout;

      if (task.getServiceName().equals("user.Login")) {
        // LOGIN NACH ALLEN SYSTEMEN RAUSHAUEN

        HashMap<Integer, String> sessionIDs = new HashMap<Integer, String>();
        for (int i = 0; i < hosts.length; ++i) {
          task.getParameter().put(PARAM_SESSION_ID, "<TEMP>");
          task.getResultItems().clear();

          host = hosts[i];
          port = ports[i];
          s = createSocket();
          s.connect(new InetSocketAddress(host, port), timeout);
          if (this.timeout > -1) {
            s.setSoTimeout(this.timeout);
          }
          else {
            this.timeout = s.getSoTimeout();
          }

          output = new DataOutputStream(s.getOutputStream());

          protocol.write(task, output, ENCODING_UTF_8, true);
          output.flush();
          input = new BufferedInputStream(s.getInputStream());
          String line = read(input, ENCODING_UTF_8);
          try {
            output.close();
            input.close();
            s.close();
          }
          catch (java.io.IOException e) {
            e.printStackTrace();
          }
          resultTask = protocol.decompose(line);

          if (resultTask != null) {
            task.setResultItems(resultTask.getResultItems());
            task.setStatus(resultTask.getStatus());

            result = task.getStatus();

            if (result == 0 && !resultTask.getResultItems().isEmpty()) {
              sessionID = resultTask.getResultItems().get(0).getValue().toString();
              sessionIDs.put(i, sessionID);
            }
          }
        }
        for (String id : sessionIDs.values()) {
          sessionMapping.put(id, sessionIDs);
        }

      }
      else if (task.getServiceName().equals("user.Logoff")) {
        // logoff an alle server schicken, auf denen die
        // session des clients angemeldet ist.
        String clientID = task.getParameter().getProperty(PARAM_SESSION_ID);
        HashMap<Integer, String> idmapping = sessionMapping.get(clientID);
        for (int serverindex : idmapping.keySet()) {
          String id = idmapping.get(serverindex);
          task.getParameter().put(PARAM_SESSION_ID, id);

          host = hosts[serverindex];
          port = ports[serverindex];
          s = createSocket();
          s.connect(new InetSocketAddress(host, port), timeout);
          if (this.timeout > -1) {
            s.setSoTimeout(this.timeout);
          }
          else {
            this.timeout = s.getSoTimeout();
          }

          output = new DataOutputStream(s.getOutputStream());

          protocol.write(task, output, ENCODING_UTF_8, true);

          input = new BufferedInputStream(s.getInputStream());
          String line = read(input, ENCODING_UTF_8);
          try {
            input.close();
            s.close();
          }
          catch (java.io.IOException e) {
            e.printStackTrace();
          }
          resultTask = protocol.decompose(line);

          if (resultTask != null) {
            task.setResultItems(resultTask.getResultItems());
            task.setStatus(resultTask.getStatus());

            result = task.getStatus();
          }
        }
      }
      else {
        // zufaelligen Server waehlen und dessen Session-ID verwenden

        String clientID = task.getParameter().getProperty(PARAM_SESSION_ID);
        HashMap<Integer, String> idmapping = sessionMapping.get(clientID);
        Integer index = (int) (Math.random() * hosts.length);
        String id = idmapping.get(index);
        task.getParameter().put(PARAM_SESSION_ID, id);

        host = hosts[index];
        port = ports[index];
        s = createSocket();
        s.connect(new InetSocketAddress(host, port), timeout);
        if (this.timeout > -1) {
          s.setSoTimeout(this.timeout);
        }
        else {
          this.timeout = s.getSoTimeout();
        }

        output = new DataOutputStream(s.getOutputStream());

        protocol.write(task, output, ENCODING_UTF_8, true);

        input = new BufferedInputStream(s.getInputStream());
        String line = read(input, ENCODING_UTF_8);

        resultTask = protocol.decompose(line);

        if (resultTask != null) {
          task.setResultItems(resultTask.getResultItems());
          task.setStatus(resultTask.getStatus());

          result = task.getStatus();
        }
      }
    }
    catch (Exception e) {
      if (e instanceof ConnectException) {
        result = IDLOGIK_ERROR_SESSION_ID_EXPIRED;
      }
      else {
        result = IDLOGIK_ERROR_NOT_CONNECTED;
      }
    }
    finally {
      try {
        if (input != null) {
          input.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (java.io.IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  protected boolean isCanceled()
  {
    return canceled;
  }

  protected boolean isConnectionProblem(int status)
  {
      /*
       *   Netzwerkfehler	-1000
       *   kein Verbindungsaufbau	1008
       *   kein Verbindungsaufbau	1007
       *   server neu gebootet	1006 (only when retryAtNoSessionID)
       */
    return (status == IDLOGIK_ERROR_SESSION_ID_NOT_FOUND || status == IDLOGIK_ERROR_SESSION_ID_EXPIRED || status == IDLOGIK_ERROR_NOT_CONNECTED || (retryAtNoSessionID && status == IDLOGIK_ERROR_NO_SESSION_ID));
  }

  protected void logError(Task task, int errorCode)
  {
    if (!logErrors) {
      return;
    }

    if (errorCode == IDLOGIK_UPDATE_EXIST || errorCode == IDLOGIK_UPDATE_NOT_EXIST) {
      // Fehler 4000 und 4001 werden nur als Meldung protokolliert
      logger.info("\"" + IDLOGIKUtils.getErrorMessage(errorCode) + "\" (" + errorCode + ") from service call  " + task.getServiceName() + " on " + getHost() + ":" + getPort() + " with session id " + sessionID);
    }
    else if (errorCode == IDLOGIK_ERROR_WRONG_PARAMETER_VALUE && ignoreWrongParameterLogging.contains(task.getServiceName())) {
      // Fehler 2003 wegen falschem Parameter kann optional fuer einzelne Services
      // z.B. user.Authenticate nicht geloggt werden
    }
    else if (errorCode == IDLOGIK_ERROR_LOCK_NOT_GRANTED) {
      // Fehler 2004 wird nicht protokolliert
    }
    else {
      String parameterErrors = "";

      if (task.getErrors() != null && ! task.getErrors().isEmpty()) {
        StringBuilder sb = new StringBuilder();

        for (ParameterErrorDescriptor error : task.getErrors()) {
          if (error != null) {
            sb.append("\n");
            sb.append(String.format(
                    "ParameterError-%d: %s=\"%s\": %s",
                    error.getType(),
                    TextUtils.getString(error.getParameterName(),""),
                    TextUtils.getString(error.getParameterValue(), "null"),
                    TextUtils.getString(error.getDescription(), "")));
          }
        }

        if (sb.length() > 0) {
          parameterErrors = sb.toString();
        }
      }

      String parameterDisclosure = (logParameters ? "with parameters: " + task.getParameter().toString() : "");

      logger.warn(String.format("Error \"%s\" (%d) from service call %s on %s:%d with session id %s %s%n%s",
              IDLOGIKUtils.getErrorMessage(errorCode),
              errorCode,
              task.getServiceName(),
              getHost(),
              getPort(),
              sessionID,
              parameterErrors,
              parameterDisclosure
      ));
    }
  }

  private int connect(long stop)
  {
    if (stop - System.currentTimeMillis() <= wait) {
      logger.info("Nicht mehr ausreichend Zeit (" + (wait / 1000) + "s) f\u00fcr Verbindungsversuch.");
      return -1;
    }
    logger.info("Verbindungsversuch in " + (wait / 1000) + "s ...");

    try {
      Thread.sleep(wait);
    }
    catch (InterruptedException e) {
      //
    }
    if (canceled) {
      return -1;
    }

    logger.info("Verbindungsversuch ...");
    if (autoLogin) {
      sessionID = "";
      login();
    }
    return isConnected() ? 1 : 0;
  }

  /*
   * Fragt die Protokollversion des Servers direkt mit "GET /VERSION" ab.
   *
   * return null, falls die Version nicht ermittelt werden kann
   */
  private IDLOGIKProtocolVersion getIdLogikServerProtokolVersion()
  {
    IDLOGIKProtocolVersion val = null;
    if (host != null && !"".equals(host) && port != -1) {
      try (Socket socket = createSocket()) {
        int timeout = 0;
        if (this.connectionTimeout >= 0 && this.connectionTimeout != DEFAULT_CONNECTION_TIMEOUT)
          timeout = this.connectionTimeout;

        socket.connect(new InetSocketAddress(host, port), timeout);
        if (this.timeout > -1) {
          socket.setSoTimeout(this.timeout);
        }
        else {
          this.timeout = socket.getSoTimeout();
        }

        // request senden..
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write("GET /VERSION".concat("\r\n").getBytes("UTF-8"));

        // antwort parsen
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String content = this.read(in, "UTF-8");
        if (content != null) {
          String[] tmp = content.replaceAll("[<html>|</html>|<body>|</body>|\r\n]", "").split("\u0002");
          if (tmp != null && tmp.length > 1) {
            // in tmp[1] steht die protokolversion des servers
            if (IDLOGIKProtocolVersion.TEXT_2_3.getVersion().equals(tmp[1])) {
              val = IDLOGIKProtocolVersion.TEXT_2_3;
            }
            else if (IDLOGIKProtocolVersion.TEXT_2_2.getVersion().equals(tmp[1])) {
              val = IDLOGIKProtocolVersion.TEXT_2_2;
            }
            else if (IDLOGIKProtocolVersion.TEXT_2_1.getVersion().equals(tmp[1])) {
              val = IDLOGIKProtocolVersion.TEXT_2_1;
            }
          }
        }
      }
      catch (IOException e) {
        // kann nicht lesen....;
        logger.warn("can not read ID LOGIK Server protocol", e);
        val = null;
      }
    }
    return val;
  }

  private String read(InputStream input, String encoding) throws IOException
  {
    final int LEN = 2048;
    byte[] buffer = new byte[LEN];
    for (int i = 0; i < LEN; ++i) {
      buffer[i] = 0;
    }
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    boolean done = false;
    while (!done) {
      int count = input.read(buffer, 0, LEN);
      if (count == -1) {
        // Ende des Streams
        done = true;
      }
      else {
        result.write(buffer, 0, count);
      }
    }
    return result.toString(encoding);
  }

  private int reconnect(long stop)
  {
    int result = 0;

    for (int i = 0; result == 0 && System.currentTimeMillis() < stop && (maxReconnect == -1 || i < maxReconnect) && canceled == false; i++) {
      result = connect(stop);
    }
    return result;
  }

  // ***********************************************************************************************
  // WaitDialog
  // ***********************************************************************************************

  private class WaitDialog extends JDialog implements Runnable
  {
    private static final long serialVersionUID = 1L;

    public WaitDialog(JFrame parent, String title, String message)
    {
      super(parent, title, true);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      setContentPane(new DialogPanel(message));
      pack();
      center();
      setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
    }

    public void center()
    {
      int x, y, w, h;
      Dimension screenSize;

      w = getWidth();
      h = getHeight();
      screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      x = (screenSize.width / 2 - w / 2);
      y = (screenSize.height / 2 - h / 2);
      setBounds(x, y, w, h);
    }

    @Override
    public void run()
    {
      setVisible(true);
      do {
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException e) {
          //
        }
      }
      while (isVisible());
      logger.info("WaitDialog Thread beendet.");
    }

    private class DialogPanel extends JPanel
    {
      private static final long serialVersionUID = 1L;

      public DialogPanel(String message)
      {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        topPanel.setBackground(java.awt.Color.WHITE);

        URL url = IDLOGIKClient.class.getResource("/com/id/shared/images/ID_Logo.gif");
        if (url != null) {
          JLabel label = new JLabel(new ImageIcon(url));
          topPanel.add(label, BorderLayout.EAST);
        }

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        JTextArea text = new JTextArea();
        text.setEditable(false);
        text.setBackground(this.getBackground());
        text.setText("\n" + message + "\n");

        centerPanel.add(text, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel();
        JButton button = new JButton("Abbrechen");
        button.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent actionEvent)
          {
            IDLOGIKClient.this.cancel();
          }
        });
        bottomPanel.add(button);

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
      }
    }
  }
}
