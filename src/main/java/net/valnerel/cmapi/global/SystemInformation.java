/*
 * Collects device and network facts for an Android app: a device identifier, model and OS version,
 * DNS servers, netmask and default gateway. Identity flows from reload into loadUUID, which caches
 * its result in the static dev_uuid and picks a Build serial, Build.getSerial, or a value kept in
 * a hidden file in public Downloads, falling back to the hash-based getUUID. Network data comes
 * either from ConnectivityManager link properties (getLocalNetworkInfo, used by getDns on O and
 * newer) or from system properties read through getProp and Wi-Fi DhcpInfo. All state is held in
 * public static fields, so every caller sees the same cached values.
 */
package net.valnerel.cmapi.global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.system.OsConstants;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.valnerel.cmapi.core.CmapiImpl;
import net.valnerel.cmapi.permission.ExternalStorageChecker;
import net.valnerel.cmapi.util.CommonUtils;
import net.valnerel.cmapi.util.LogUtils;

/**
 * The class containing useful default device information memory variables, can
 * be reloaded using the reload method.
 */
@Keep
public class SystemInformation {
   /**
    * Name of the hidden file that getUUIDFile resolves inside the public Downloads directory;
    * loadUUID and writeUUID both read and write it.
    */
   public static final String UUID_FILE = ".sdvn_uuid";
   /**
    * Acts as the cache for loadUUID: a non-empty value is returned without recomputation, and
    * failures set it back to "" so the next call tries again.
    */
   public static String dev_uuid = "";
   /**
    * This and the next two fields stay "" until reload runs.
    */
   public static String dev_model = "";
   public static String lib_version = "";
   public static String os_version = "";

   /**
    * Builds a UUID from two hashes: the high 64 bits come from the hashCode of a digit string
    * derived from Build fields, the low 64 bits from the hashCode of the serial or Android ID,
    * each int sign-extended to long.
    */
   @SuppressLint("MissingPermission")
   public static String getUUID(Context context) {
      String m_szAndroidID = Settings.System.getString(context.getContentResolver(),
            Settings.System.ANDROID_ID);
      StringBuilder m_szLongID = new StringBuilder();
      m_szLongID.append("35");
      // Each Build field contributes one digit, its length mod 10; for example a MODEL of "Pixel
      // 7" has length 7 and adds '7', so the full string is "35" plus twelve digits and stays
      // fixed for a given build.
      m_szLongID.append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).
            append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10).
            append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10).
            append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).
            append(Build.TYPE.length() % 10).append(Build.USER.length() % 10);
      CmapiImpl.sharedInstance().emitDebug("UUID", m_szLongID.toString());
      String m_szDEVID = "";
      try {
         // Before Q the hardware serial feeds the low half; on Q and newer the Android ID is used
         // instead.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               // Build.getSerial throws SecurityException when the permission is missing, which
               // the catch below turns into the fallback UUID.
               m_szDEVID = Build.getSerial();
            } else {
               m_szDEVID = Build.SERIAL;
            }
         } else {
            m_szDEVID = m_szAndroidID;
         }
         // A null Android ID makes hashCode throw NullPointerException, which also lands in the
         // fallback.
         UUID deviceUuid = new UUID(m_szLongID.toString().hashCode(), m_szDEVID.hashCode());
         return deviceUuid.toString();
      } catch (Exception e) {
         // The fallback keeps the Build-derived high half but uses a fixed low half, so devices
         // with the same digit string get the same UUID.
         return new UUID(m_szLongID.toString().hashCode(), 3525833).toString();
      }
   }

   public static String calcSubnetAddress(String address, String mask) {
      String result = "";
      try {
         //here is your ipaddress
         InetAddress addr = InetAddress.getByName(address);
         //here is your subnet also you can get this from internet interface
         InetAddress mss = InetAddress.getByName(mask);
         //now we have both address and mask
         byte[] buf1 = addr.getAddress();
         byte[] buf2 = mss.getAddress();
         int len = buf1.length;
         int[] ret = new int[len];
         for (int i = 0; i < len; i++) {
            // The & 0xff turns the signed byte into 0..255, e.g. byte -64 becomes 192, so the
            // printed octets are never negative.
            ret[i] = buf1[i] & buf2[i] & 0xff;
         }
         result += ret[0];
         for (int i = 1; i < ret.length; i++) {
            result += "." + ret[i];
         }
      } catch (UnknownHostException e) {
         e.printStackTrace();
      }
      return result;
   }

   public static String getDns(Context context) {
      StringBuilder dns = new StringBuilder();
      String[] props = new String[]{
            "net.rmnet_data0.dns1",
            "net.rmnet_data0.dns2",
            "dhcp.wlan0.dns1",
            "dhcp.wlan0.dns2",
            "dhcp.wlan0.dns3",
            "dhcp.wlan0.dns4",
            "net.dns1",
            "net.dns2",
            "net.dns3",
            "net.dns4",
            "persist.radio.cdma.dns"
      };
      Set<String> dnsSet = new HashSet<>();
      // On O and newer the list comes from getLocalNetworkInfo, already deduplicated there; older
      // versions read the system properties below in array order.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         List<String> list = getLocalNetworkInfo(context).getDnsServers();
         for (String dnss : list) {
            if (!dnss.contains(":")) {
               if (dns.length() != 0) dns.append(",");
               dns.append(dnss);
            }
         }
      } else {
         for (String prop : props) {
            String v = (getProp(context, prop));
            // getProp returns "" on failure, and dnsSet.add is false for a value already seen, so
            // both empty and repeated properties are dropped.
            if (!v.isEmpty() && dnsSet.add(v)) {
               if (!v.contains(":")) {
                  if (dns.length() != 0) {
                     dns.append(",");
                  }
                  dns.append(v);
               }
            }
         }
      }
      return dns.toString();
   }

   /**
    * getActiveNetwork needs API 23, which the TargetApi annotation marks.
    */
   @TargetApi(Build.VERSION_CODES.M)
   public static LocalNetworkInfo getLocalNetworkInfo(Context context) {
      LocalNetworkInfo localNetworkInfo = new LocalNetworkInfo();
      Set<String> dnsSet = new HashSet<>();
      String defaultGateway = "";
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info;
      if (connectivityManager != null) {
         info = connectivityManager.getActiveNetworkInfo();
         // When there is no connected active network the returned object gets an empty DNS list
         // and no netmask or gateway is set.
         if (info != null && info.isConnected()) {
            // get methods about network
            Network net = connectivityManager.getActiveNetwork();
            if (net != null) {
               LinkProperties l = connectivityManager.getLinkProperties(net);
               if (l != null) {
                  for (LinkAddress linkAddress : l.getLinkAddresses()) {
                     // Only addresses with global scope and flags exactly equal to IFA_F_PERMANENT
                     // set the prefix length; if several match, the last one wins.
                     if (linkAddress.getScope() == OsConstants.RT_SCOPE_UNIVERSE && linkAddress.getFlags() == OsConstants.IFA_F_PERMANENT) {
                        localNetworkInfo.setNetMask(linkAddress.getPrefixLength());
                     }
                  }
                  List<InetAddress> list = l.getDnsServers();
                  for (InetAddress dnss : list) {
                     // Wildcard, loopback and link-local servers are dropped; the set removes
                     // duplicates.
                     if (!dnss.isAnyLocalAddress()
                           && !dnss.isLoopbackAddress()
                           && !dnss.isLinkLocalAddress()) {
                        dnsSet.add(dnss.getHostAddress());
                     }
                  }
                  for (RouteInfo routeInfo : l.getRoutes()) {
                     // Every default route overwrites the gateway, so the last default route in
                     // the list is kept.
                     if (routeInfo.isDefaultRoute()) {
                        defaultGateway = routeInfo.getGateway().getHostAddress();
                        localNetworkInfo.setDefaultGateway(defaultGateway);
                     }
                  }
               }
            }
         }
      }
      // Built from a HashSet, so the DNS order does not follow the link properties order.
      ArrayList<String> dnsList = new ArrayList<>(dnsSet);
      localNetworkInfo.setDnsServers(dnsList);
      LogUtils.i(">>>>>>>>>DNS getLocalNetworkInfo>>>>>>", dnsList.toString());
      return localNetworkInfo;
   }

   @SuppressLint("WifiManagerPotentialLeak")
   public static String getNetMask(Context context) {
      try {
         // The first up interface with a non-loopback IPv4 address decides the answer; its prefix
         // length, such as 24, is converted to dotted form by CommonUtils.
         Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
         while (nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            if (!ni.isUp()) {
               continue;
            }
            List<InterfaceAddress> ias = ni.getInterfaceAddresses();
            for (InterfaceAddress ia : ias) {
               java.net.InetAddress inetAddress = ia.getAddress();
               if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                  int maskLen = ia.getNetworkPrefixLength();
                  String mask = CommonUtils.calcNetMaskByPrefixLength(maskLen);
                  LogUtils.i("{mask:" + mask + "}");
                  return mask;
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // Reached when no interface matched or enumeration threw; falls back to the Wi-Fi DHCP
      // lease.
      try {
         // Before N the application context is used to obtain WifiManager.
         WifiManager wifiManager = (WifiManager) (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? context.getApplicationContext() : context).getSystemService(Context.WIFI_SERVICE);
         if (wifiManager == null) {
            return "";
         }
         DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
         if (dhcpInfo == null) {
            return "";
         }
         // DhcpInfo stores the mask with the first octet in the lowest byte, so 0x00FFFFFF decodes
         // to 255.255.255.0.
         int mask = dhcpInfo.netmask;

         byte[] quads = new byte[4];
         for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((mask >> k * 8) & 0xFF);
         }

         InetAddress inetAddress = InetAddress.getByAddress(quads);
         String netmaskString = inetAddress.getHostAddress();
         // An all-zero mask means no lease data, reported as "".
         if ("0.0.0.0".equals(netmaskString)) {
            return "";
         }
         return netmaskString;
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Calls the hidden static android.os.SystemProperties.get(String) through reflection; any
    * failure is printed and yields "".
    */
   public static String getProp(Context context, String key) {
      try {
         ClassLoader cl = context.getClassLoader();
         @SuppressWarnings("rawtypes")
         Class systemProperties = cl.loadClass("android.os.SystemProperties");
         //Parameters Types
         @SuppressWarnings("rawtypes")
         Class[] paramTypes = {String.class};
         Method get = systemProperties.getMethod("get", paramTypes);
         Object[] params = new Object[1];
         params[0] = key;
         // The receiver is ignored for a static method, so passing the Class object works.
         return (String) get.invoke(systemProperties, params);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return "";
   }

   @SuppressLint("WifiManagerPotentialLeak")
   public static String getRealDefaultGW(Context context) {
      try {
         WifiManager wifiManager = (WifiManager) (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? context.getApplicationContext() : context).getSystemService(Context.WIFI_SERVICE);
         if (wifiManager == null) {
            return "";
         }
         DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
         if (dhcpInfo == null) {
            return "";
         }
         int ip = dhcpInfo.gateway;
         byte[] quads = new byte[4];
         for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((ip >> k * 8) & 0xFF);
         }

         InetAddress inetAddress = InetAddress.getByAddress(quads);
         String netmaskString = inetAddress.getHostAddress();
         if ("0.0.0.0".equals(netmaskString)) {
            return "";
         }
         return netmaskString;
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * The file sits in shared public storage rather than app-private storage.
    */
   private static File getUUIDFile() {
      File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      File uuidFile = new File(path, UUID_FILE);
      return uuidFile;
   }

   public static String loadUUID(Context context) {
      // Cached value short-circuits everything below, so the identifier is computed at most once
      // per process unless it ended up "".
      if (!CommonUtils.isEmpty(dev_uuid)) return dev_uuid;
      try {
         Class<?> classz = Build.class;
         // Reads every declared Build field by reflection; non-static fields or null values throw
         // inside the loop and are only logged, so the map holds just the readable ones.
         Field[] fields = classz.getDeclaredFields();
         Map<String, String> infos = new HashMap<>();
         for (Field field : fields) {
            try {
               field.setAccessible(true);
               String name = field.getName();
               String value = field.get(null).toString();
               infos.put(name, value);
            } catch (Exception ignored) {
               LogUtils.e("Build.class ", "an error occured when collect Build info" + ignored.toString());
            }
         }
         String sn = infos.get("SERIAL");
         // A SERIAL field that is non-empty and not "unknown" is used directly and is not written
         // to the file.
         if (!TextUtils.isEmpty(sn) && !"unknown".equals(infos.get("SERIAL"))) {
            dev_uuid = infos.get("SERIAL");
         } else {
            // 25 is N_MR1, so this branch covers O and newer.
            if (Build.VERSION.SDK_INT > 25) {
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                  // Without READ_PHONE_STATE the identifier stays "" and nothing is written.
                  if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                     @SuppressLint("MissingPermission") String serial = Build.getSerial();
                     dev_uuid = serial;
                     writeUUID(serial);
                  } else {
                     dev_uuid = "";
                  }
               } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  // On Q and newer an existing file's content is reused so the identifier stays
                  // the same across runs; otherwise getUUID generates one and it is stored.
                  ExternalStorageChecker externalStorageChecker = new ExternalStorageChecker();
                  boolean grantedExternal = externalStorageChecker.checkExternalStorage();
                  if (grantedExternal) {
                     File uuid = getUUIDFile();
                     String uuidStr = "";
                     if (uuid.exists() && uuid.isFile()) {
                        uuidStr = CommonUtils.readText(uuid);
                     } else {
                        uuidStr = SystemInformation.getUUID(context);
                        CommonUtils.writeText(uuid, uuidStr);
                     }
                     // Also covers a file that exists but is empty, regenerating and overwriting
                     // it.
                     if (CommonUtils.isEmpty(uuidStr)) {
                        uuidStr = SystemInformation.getUUID(context);
                        CommonUtils.writeText(uuid, uuidStr);
                     }
                     dev_uuid = uuidStr;
                  } else {
                     dev_uuid = "";
                  }
               }
            } else {
               // Pre-O path with an empty or "unknown" serial; that value is still cached and
               // offered to writeUUID.
               String serial = Build.SERIAL;
               dev_uuid = serial;
               writeUUID(serial);
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
         dev_uuid = "";
      }

      return dev_uuid;
   }

   /**
    * Model and OS version are refreshed on every call, but loadUUID returns its cached value when
    * one exists.
    */
   public static void reload(Context context) {
      dev_model = Build.MODEL;
      os_version = Build.VERSION.RELEASE;
      loadUUID(context);
      lib_version = "3.0.0.2199";
   }

   /**
    * Writes the serial only when the storage check passes and the file is missing or empty, so a
    * value already stored is never replaced; errors are printed and swallowed.
    */
   private static void writeUUID(String serial) {
      try {
         ExternalStorageChecker externalStorageChecker = new ExternalStorageChecker();
         boolean grantedExternal = externalStorageChecker.checkExternalStorage();
         if (grantedExternal) {
            File uuid = getUUIDFile();
            boolean needWrite = true;
            if (uuid.exists() && uuid.isFile()) {
               String uuidStr = CommonUtils.readText(uuid);
               if (uuidStr != null && uuidStr.length() != 0) {
                  needWrite = false;
               }
            }
            if (needWrite) {
               CommonUtils.writeText(uuid, serial);
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

}
