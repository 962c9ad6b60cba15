package net.valnerel.cmapi.util;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils
{

   public static final int DC_MANUFACTURER_PARAM = 0x7FFF;            // 15bit
   public static final int DC_DEVICE_TYPE_PARAM = 0x03FF;         // 10bit
   public static final int DC_DEVICE_SUB_TYPE_PARAM = 0x003F;     // 6bit

   /**
    * calculate the first IP address of the specified
    * IP and Netmask subnet
    *
    * @param ip      ip
    * @param netmask prefix length of the Netmask
    * @return int
    */
   public static int calcNetIdByNetmask(String ip, int netmask)
   {
      int maskCode = (int) (0xFFFFFFFFL << (32 - netmask));
      return ipv4StrToInt(ip) & maskCode;
   }

   /**
    * 激活暴露地址时，暴露地址格式检查
    *
    * @param host   ipv4 address
    * @param prefix prefixLength
    * @return boolean value
    */
   public static boolean isValidVAddress(String host, int prefix)
   {
      InetAddress address;
      try
      {
         address = InetAddress.getByName(host);
         //不允许127.0.0.0/8网段地址
         if (address.isLoopbackAddress())
         {
            throw new IllegalArgumentException("Bad address");
         }
         if (address instanceof Inet4Address)
         {
            if (prefix < 0 || prefix > 32)
            {
               throw new IllegalArgumentException("Bad prefixLength");
            }
         } else if (address instanceof Inet6Address)
         {
            if (prefix < 0 || prefix > 128)
            {
               throw new IllegalArgumentException("Bad prefixLength");
            }
         } else
         {
            throw new IllegalArgumentException("Unsupported family");
         }
         int i = prefix / 8;
         byte[] byteArray = address.getAddress();
         if (i < byteArray.length)
         {
            byteArray[i] <<= prefix % 8;
            while (i < byteArray.length)
            {
               if (byteArray[i] != 0)
               {
                  throw new IllegalArgumentException("Bad address");
               }
               i++;
            }
         }
      } catch (Exception e)
      {
         return false;
      }
      return true;
   }

   /**
    * calculate the first IP address of the specified
    * IP and Netmask subnet
    *
    * @param ip      ip
    * @param netmask ip
    * @return int
    */
   public static int calcNetIdByNetmask(String ip, String netmask)
   {

      return ipv4StrToInt(ip) & ipv4StrToInt(netmask);

   }

   /**
    * 激活暴露地址时，暴露地址格式检查
    *
    * @param host    ipv4 address
    * @param netmask 暴露地址的网络掩码
    * @return boolean value
    */
   public static boolean isValidVAddress(String host, String netmask)
   {
      int prefix = calcPrefixLengthByNetMask(netmask);
      return isValidVAddress(host, prefix);
   }


   /**
    * IPv4 to a 32-bit int
    *
    * @param ip IPv4
    * @return int
    */
   public static int ipv4StrToInt(String ip)
   {
      String[] ss = ip.split("\\.");
      return (Integer.parseInt(ss[0]) << 24)
              | (Integer.parseInt(ss[1]) << 16)
              | (Integer.parseInt(ss[2]) << 8)
              | Integer.parseInt(ss[3]);
   }


   /**
    * calculate NetMask By PrefixLength
    *
    * @param prefixLength Netmask number
    * @return String of Netmask
    */
   public static String calcNetMaskByPrefixLength(int prefixLength)
   {
      int mask = (int) (0xFFFFFFFFL << (32 - prefixLength));
      int partOne = (mask & 0xFF000000) >> 24;
      int partTwo = (mask & 0x00FF0000) >> 16;
      int partThree = (mask & 0x0000FF00) >> 8;
      int partFour = mask & 0x000000FF;
      return (partOne & 0xFF) + "." + (partTwo & 0xFF) + "." + (partThree & 0xFF) + "." + (partFour & 0xFF);
   }

   /**
    * calculate PrefixLength By NetMask
    *
    * @param netMask Netmask string like 255.255.255.0
    * @return int
    */
   public static int calcPrefixLengthByNetMask(String netMask)
   {
      int mask = ipv4StrToInt(netMask);
      int netmask = 0;
      while ((mask & 0x80000000) != 0)
      {
         netmask++;
         mask = mask << 1;
      }
      return netmask;
   }

   /**
    * let data convert to a hex string
    *
    * @param data the array of need String Data
    * @return String
    */
   @NonNull
   public static String bytesToHex1(byte[] data)
   {
      StringBuilder result = new StringBuilder();
      String hexStr;
      for (int i = 0; i < data.length; i++)
      {
         hexStr = Integer.toHexString(data[i] & 0xFF);
         if (hexStr.length() == 1)
         {
            result.append("0").append(hexStr);
         } else
         {
            result.append(hexStr);
         }
      }
      return result.toString();
   }

   /**
    * let a String data convert to byte array
    *
    * @param hex the String of need bit Data
    * @return byte[]
    */
   public static byte[] hexToBytes(String hex)
   {
      if (hex == null || hex.equals(""))
      {
         return null;
      }
      int len = hex.length() / 2;
      char[] hexChars = hex.toCharArray();
      byte[] d = new byte[len];
      for (int i = 0; i < len; i++)
      {
         int pos = i * 2;
         int h = ("0123456789abcdef".indexOf(hexChars[pos])) << 4;
         int l = "0123456789abcdef".indexOf(hexChars[pos + 1]);
         // a shifted -1 is negative, so test the sign
         if (h < 0 || l == -1)
         {
            return null;
         }
         d[i] = (byte) (h | l);
      }
      return d;
   }

   /**
    * concat two byte array
    *
    * @param first  first byte array
    * @param second second byte array
    * @return byte[]
    */
   public static byte[] concat(byte[] first, byte[] second)
   {
      byte[] result;
      result = Arrays.copyOf(first, first.length + second.length);
      System.arraycopy(second, 0, result, first.length, second.length);
      return result;
   }

   /**
    * 10bits device type identifier  :  0 ~ 1023
    *
    * @param deviceId deviceId
    * @return int
    */
   public static int getDeviceType(int deviceId)
   {
      return (deviceId >> 6) & DC_DEVICE_TYPE_PARAM;
   }

   /**
    * 6bits device sub type identifier  :  0 ~ 63
    *
    * @param deviceId deviceId
    * @return int
    */
   public static int getDeviceSubType(int deviceId)
   {
      return deviceId & DC_DEVICE_SUB_TYPE_PARAM;
   }

   // 15bit manufacturer identifier
   public static int getManufacturer(int deviceId)
   {
      return (deviceId >> 16) & DC_MANUFACTURER_PARAM;
   }

   /**
    * Calculate MD5 data
    *
    * @param data data
    * @return byte[]
    */
   public static byte[] getMD5(byte[] data)
   {
      byte[] hash;

      try
      {
         MessageDigest md = MessageDigest.getInstance("MD5");
         md.update(data);
         hash = md.digest();
      } catch (NoSuchAlgorithmException e)
      {
         return null;
      }
      return hash;
   }

   // binary digits of a decimal number, least significant digit first
   public static StringBuffer toBin(int x)
   {
      StringBuffer result = new StringBuffer();
      result.append(x % 2);

      x /= 2;
      while (x > 0)
      {
         result.append(x % 2);
         x /= 2;
      }
      return result;
   }

   /**
    * @return true if the string is either null or the zero-length string.
    */
   public static boolean isEmpty(CharSequence str)
   {
      return (str == null || str.length() == 0);
   }

   public static boolean isIPAddress(String address)
   {
      String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
              "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
              "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
              "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
      Pattern p1 = Pattern.compile(regex);
      Matcher m1 = p1.matcher(address);
      return m1.matches();
   }

   /**
    * Close a closable (like a stream) ignoring nulls; IO errors are printed
    */
   public static void close(Closeable c)
   {
      if (null == c)
      {
         return;
      }
      try
      {
         c.close();
      } catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   public static String readText(File in)
   {
      Reader reader = null;
      Writer writer = null;
      String result = null;
      try
      {
         reader = new FileReader(in);
         writer = new StringWriter();

         char[] buffer = new char[1024];
         int readSize;
         while ((readSize = reader.read(buffer)) != -1)
         {
            writer.write(buffer, 0, readSize);
         }
         result = writer.toString();
      } catch (Exception e)
      {
         e.printStackTrace();
      } finally
      {
         close(reader);
         close(writer);
      }
      return result;
   }

   public static boolean writeText(File out, String text)
   {
      Writer writer = null;
      Reader reader = null;
      try
      {
         writer = new FileWriter(out);
         reader = new StringReader(text);

         int readSize;
         char[] buffer = new char[1024];
         while ((readSize = reader.read(buffer)) != -1)
         {
            writer.write(buffer, 0, readSize);
         }
         writer.flush();
         writer.close();
         reader.close();
         return true;
      } catch (Exception e)
      {
         e.printStackTrace();
      } finally
      {
         close(writer);
         close(reader);
      }
      return false;
   }

   public static String ipv4IntToIp(int ip)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(String.valueOf((ip >> 24) & 0xff));
      sb.append('.');
      sb.append(String.valueOf((ip >> 16) & 0xff));
      sb.append('.');
      sb.append(String.valueOf((ip >> 8) & 0xff));
      sb.append('.');
      sb.append(String.valueOf((ip) & 0xff));
      return sb.toString();
   }

}
