/*
 * Writes log lines to one file per day under external storage, and wraps Logcat output behind the
 * mDebuggable switch. Each line is XOR-ed with an RC4 keystream whose key is the MD5 of a random
 * 16-bit seed. The line is stored as an 8-byte header (the seed and the body length) followed by
 * that body, and a new file first gets the 8-byte file header. The static logPath set by
 * setLogPath is shared by every call, so it picks the folder for both saveLogToFile and
 * clearLogFile.
 */
package net.valnerel.cmapi.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;

public class LogUtils
{
   /**
    * Written once at the start of each new daily file: seven ASCII characters, then 0x01, filled
    * in by the constructor.
    */
   private byte[] fileHeader = new byte[8];
   /**
    * Reused for every record: initLogHeader fills it and saveLogToFile writes it right away, and
    * that method is synchronized, so two writers cannot mix their headers.
    */
   private byte[] logHeader = new byte[8];
   private static String logPath = "";
   /**
    * Non-zero: i and e print to the system log.
    */
   public static int mDebuggable = 1;


   private LogUtils()
   {
      for (int i = 0; i < 7; i++)
      {
         fileHeader[i] = (byte) "MELOGV7".charAt(i);
      }
      fileHeader[7] = 0x01;
   }

   /**
    * Holder idiom: the JVM creates instance once, when this class is first initialized by
    * getInstance.
    */
   public static class SingletonHolder
   {
      private static LogUtils instance = new LogUtils();

      private SingletonHolder()
      {
      }
   }


   public static LogUtils getInstance()
   {
      return SingletonHolder.instance;
   }

   public static void i(String msg)
   {
      i("{SDVN}", msg);
   }

   public static void i(String tag, String msg)
   {
      if (mDebuggable != 0)
      {
         Log.i(tag, msg);
      }
   }

   public static void e(String tag, String msg)
   {
      if (mDebuggable != 0)
      {
         Log.e(tag, msg);
      }
   }

   public void setLogPath(String key)
   {
      // Relative to the external storage root; for example, key "abc" gives "/SDVN/abc".
      logPath = "/SDVN/" + key;
   }

   public String getLogPath()
   {
      return logPath;
   }

   public byte[] encrypt_impl(int seed, byte[] inByte)
   {
      // The seed as decimal text, hashed with MD5, is a 16-byte RC4 key; running the same seed
      // over the output again gives back the original bytes.
      return RC4Base(inByte, md5Encode("" + seed));
   }

   public synchronized void saveLogToFile(String log)
   {
      File file;
      FileOutputStream outputStream = null;
      try
      {
         // 验证路径
         file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + logPath);
         // The result of mkdirs is ignored; if the folder is missing, the FileOutputStream below
         // throws and the catch drops the line.
         if (!file.exists())
         {
            file.mkdirs();
         }

         //设定存储空间不足 500MB时，停止更新日志
         if(Environment.getExternalStorageDirectory().getFreeSpace() < 500*1024*1024)
         {
            return;
         }

         // 获取文件
         Calendar instance = Calendar.getInstance();
         // Calendar months start at 0, hence +1; the numbers are not zero-padded, giving
         // "log_<year>_<month>_<day>.txt".
         file = new File(file, "log_" + instance.get(Calendar.YEAR) + "_" + (instance.get(Calendar.MONTH) + 1) + "_" + instance.get(Calendar.DAY_OF_MONTH) + ".txt");
         // Checked before opening, because opening in append mode creates the file.
         boolean exist = file.exists();

         // 写入log
         outputStream = new FileOutputStream(file, true);
         if (!exist)
         {
            outputStream.write(fileHeader);
         }
         // Masking keeps the seed in 0..65535, so header bytes 2 and 3 are always zero.
         int encryptSeed = (new Random(System.currentTimeMillis())).nextInt() & 0xFFFF;
         byte[] logBody = encrypt_impl(encryptSeed, (log + "\r\n").getBytes());

         // Must come after encryption, since the header records the body's length.
         initLogHeader(encryptSeed, logBody);
         outputStream.write(logHeader);
         outputStream.write(logBody);
      } catch (Exception ignored)
      {
         // Any failure is printed and swallowed, and that line is lost.
         ignored.printStackTrace();
      } finally
      {
         if (outputStream != null)
         {
            try
            {
               outputStream.close();
            } catch (IOException ignored)
            {
               ignored.printStackTrace();
            }
         }
      }
   }

   /**
    * 清除超过7天的日志文件
    */
   public void clearLogFile()
   {
      try
      {
         File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + logPath);
         if (file.exists() && file.isDirectory())
         {
            File[] files = file.listFiles();
            // listFiles returns null when the folder cannot be read.
            if(files!=null && files.length > 0)
            {
               for (File f : files)
               {
                  // Only regular files are checked; subfolders stay, and a failed delete is
                  // ignored.
                  if (f.isFile() && !DateUtil.duringThePastSomeDays(f.lastModified(), 6))
                  {
                     f.delete();
                  }
               }
            }
         }
      }catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * init log header block
    */
   private void initLogHeader(int encryptSeed, byte[] logBody)
   {
      // Little-endian: bytes 0-3 hold the seed, bytes 4-7 the length; for example, seed 0x1234 and
      // length 10 give 34 12 00 00 0A 00 00 00.
      int logLength = logBody.length;
      byte[] logHeader = this.logHeader;

      // init encryptedSeed
      logHeader[3] = (byte) ((encryptSeed >> 24) & 0xFF);
      logHeader[2] = (byte) ((encryptSeed >> 16) & 0xFF);
      logHeader[1] = (byte) ((encryptSeed >> 8) & 0xFF);
      logHeader[0] = (byte) ((encryptSeed) & 0xFF);

      // init log body length
      logHeader[7] = (byte) ((logLength >> 24) & 0xFF);
      logHeader[6] = (byte) ((logLength >> 16) & 0xFF);
      logHeader[5] = (byte) ((logLength >> 8) & 0xFF);
      logHeader[4] = (byte) ((logLength) & 0xFF);
   }

   /**
    * RC4 output stage: i steps and j accumulates mod 256, the two entries are swapped, and each
    * input byte is XOR-ed with sbox[(sbox[i]+sbox[j]) mod 256]; the output has the input's length.
    */
   private byte[] RC4Base(byte[] inByte, byte[] inKey)
   {
      byte[] sbox = initKey(inKey);
      byte[] key = new byte[inByte.length];
      int i = 0;
      int j = 0;

      for (int k = 0; k < inByte.length; k++)
      {
         i++;
         i = i & 0xff;
         // & 0xff turns the signed byte into 0..255 before it is added.
         j += sbox[i] & 0xff;
         j = j & 0xff;
         byte temp = sbox[i];

         sbox[i] = sbox[j];
         sbox[j] = temp;

         int t = ((sbox[i] & 0xff)+(sbox[j] & 0xff)) & 0xff;
         int k_ = sbox[t];

         // k_ keeps the sign of the byte, but the cast back to byte keeps only the low 8 bits, so
         // the sign does not matter.
         key[k] = (byte) (inByte[k] ^ k_);
      }
      return key;
   }

   /**
    * RC4 key schedule: start from the identity permutation, then swap sbox[i] with sbox[j], where
    * j += key byte + sbox[i]; the key is reused cyclically, so a 16-byte MD5 key repeats 16 times.
    */
   private byte[] initKey(byte[] inKey)
   {
      byte[] sbox = new byte[256];
      for (int i = 0; i < 256; i++)
      {
         sbox[i] = (byte) i;
      }
      // For a null or empty key the filled table is thrown away and null is returned; RC4Base then
      // throws NullPointerException on its first byte, which saveLogToFile catches.
      if (inKey == null || inKey.length == 0)
      {
         return null;
      }
      for (int i = 0, j = 0; i < 256; i++)
      {
         j += ((inKey[i % inKey.length]) & 0xff) + (sbox[i] & 0xff);
         j = j & 0x00000000000000FF;
         byte temp = sbox[i];

         sbox[i] = sbox[j];
         sbox[j] = temp;
      }

      return sbox;
   }

   private byte[] md5Encode(String str)
   {
      MessageDigest messageDigest = null;

      try
      {
         messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e)
      {
         e.printStackTrace();
         return null;
      }
      // Hashes the platform-charset bytes of str; null comes back only when MD5 is unavailable.
      return messageDigest.digest(str.getBytes());
   }
}
