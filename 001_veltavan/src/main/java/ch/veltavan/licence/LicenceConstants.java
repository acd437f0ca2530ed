/*
 * Names the property keys and fixed values of a licence. Licence implements this interface, so it
 * uses these constants unqualified, for example to tell demo and enterprise licences apart through
 * PARAM_LICENCE_TYPE.
 */
package ch.veltavan.licence;

public interface LicenceConstants
{

  public final static String ID_LICENCE_DEMO = "DX";

  /**
   * Keys are dotted property names; Licence sorts its stored lines, so keys sharing a prefix such
   * as server. sit together.
   */
  public final static String PARAM_LICENCEE_ORG = "licencee.organisation";

  public final static String PARAM_LICENCEE_INDIVIDUAL = "licencee.individual";

  public final static String PARAM_LICENCE_TYPE = "licence.type";

  public final static String PARAM_LICENCE_OEMTYPE = "licence.oemtype";

  /**
   * Set by the public Licence constructor from the serial number passed to it.
   */
  public final static String PARAM_LICENCE_NUMBER = "licence.number";

  public final static String PARAM_LICENCE_VERSION = "licence.keyversion";

  public final static String PARAM_PRODUCT_NAME = "product.name";

  public final static String PARAM_PRODUCT_TYPE = "product.type";

  public final static String PARAM_VALID_FROM = "licence.valid.from";

  public final static String PARAM_VALID_UNTIL = "licence.valid.until";

  public final static String PARAM_DSG_MULTIUSER = "designer.multiuser.enabled";

  public final static String PARAM_DSG_TASKELEMENT = "designer.taskelement.enabled";

  public final static String PARAM_DSG_TYPE = "designer.type";

  public final static String PARAM_SRV_MAX_USERS = "server.users.limit";

  public final static String PARAM_SRV_MAX_SESSIONS = "server.sessions.limit";

  public final static String PARAM_SRV_MAX_NODES = "server.nodes.limit";

  public final static String PARAM_SRV_CLUSTER_NAME = "server.cluster.name";

  public final static String PARAM_SRV_WORKFLOW = "server.workflowgui.enabled";

  public final static String PARAM_SRV_DIRECTORIES = "server.directories.enabled";

  public final static String PARAM_SRV_MAX_DBCONN = "server.db.connections.limit";

  public final static String PARAM_SRV_MAX_THREADS = "server.pi.threads.limit";

  public final static String PARAM_SRV_MAX_ELEMENTS = "server.elements.limit";

  public final static String PARAM_SRV_TYPE = "server.type";

  public final static String PARAM_SRV_RIA = "server.ria";

  public final static String PARAM_HOST_NAME = "host.name";

  public final static String PARAM_PUBLIC_URLS = "public.urls";

  /**
   * These match the strings Boolean.parseBoolean reads as true and false in
   * Licence.getParameterAsBoolean.
   */
  public final static String VAL_YES = "true";

  public final static String VAL_NO = "false";

  /**
   * Same string as VAL_NOT_DEFINED, so a stored "0" cannot tell the two meanings apart.
   */
  public final static String VAL_UNLIMITED = "0";

  /**
   * Licence.isDemo and isEnterprise compare the type parameter to these with exact, case-sensitive
   * equals.
   */
  public final static String VAL_LICENCE_TYPE_DEMO = "Demo";

  public final static String VAL_LICENCE_TYPE_STANDARD = "Standard Edition";

  public final static String VAL_LICENCE_TYPE_ENTERPRISE = "Enterprise Edition";

  public final static String VAL_PRODUCT_TYPE_SERVER = "Server";

  public final static String VAL_PRODUCT_TYPE_DESIGNER = "Designer";

  public final static String VAL_DONT_CARE = "-";

  public final static String VAL_NOT_DEFINED = "0";
}
