/*
 * Copies six native libraries, bundled as classpath resources, into a fresh temporary directory
 * and loads them, then exposes three native capture calls. The static initializer does this under
 * AccessController.doPrivileged when the class is first used, and keeps the directory in tmpDir.
 * deleteTemp later empties and removes that directory when an instance is finalized. writeToFile
 * and createTempDirectory register every copied file and the directory for deletion at JVM exit.
 * main calls FP_CaptureImage and FP_CaptureTemplate once each and prints the result sizes or the
 * last error status.
 */
package jalderio.ae.biometrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class CaptureHelperJNI {
	  private static final String pkg = "/jalderio/ae/biometrics/natives/";
      private static File tmpDir = null;

      static {
            // Both this outer catch and the inner one only print, so a failed copy or load still
            // leaves the class initialized, with tmpDir null or only partly filled.
            try {
                 AccessController.doPrivileged(new PrivilegedAction<String>() {
                        @Override
                        public String run() {
                              try {
                                    tmpDir = createTempDirectory();

                                    // A resource missing from the jar makes getResource return
                                    // null, so openStream throws NullPointerException; the catch
                                    // below prints it, and nothing after that step is copied or
                                    // loaded.
                                    URL captureJar = CaptureHelperJNI.class.getResource( pkg+ "CaptureHelperJNI.dll" );
                                    // Paths are built with a backslash separator and keep the
                                    // bundled file names, because System.load below needs each
                                    // file's exact absolute path.
                                    File captureDll= new File(tmpDir.getAbsolutePath() + "\\" + "CaptureHelperJNI.dll");
                                    // CaptureHelperJNI.dll is copied first but loaded last.
                                    writeToFile(captureJar.openStream(), captureDll);

                                    URL msoJar = CaptureHelperJNI.class.getResource(pkg+ "MSO100.dll" );
                                    URL imageJar = CaptureHelperJNI.class.getResource(pkg+ "ImageCompress.dll" );
                                    URL morphoJar = CaptureHelperJNI.class.getResource(pkg+ "MORPHO_SDK.dll" );
                                    URL morphoImageJar = CaptureHelperJNI.class.getResource(pkg+ "MORPHO_SDK_IMAGE.dll" );
                                    URL spusbJar = CaptureHelperJNI.class.getResource(pkg+ "Mso_SpUsb.dll" );

                                  

                                    File msoDll = new File(tmpDir.getAbsolutePath()
                                          + "\\" + "MSO100.dll");
                                    writeToFile(msoJar.openStream(), msoDll);

                                    File imgDll = new File(tmpDir.getAbsolutePath()
                                          + "\\" + "ImageCompress.dll");
                                    writeToFile(imageJar.openStream(), imgDll);

                                    File sdkDll = new File(tmpDir.getAbsolutePath()
                                          + "\\" +  "MORPHO_SDK.dll");
                                    writeToFile(morphoJar.openStream(), sdkDll);

                                    File sdkImgDll = new File(tmpDir.getAbsolutePath()
                                          + "\\" + "MORPHO_SDK_IMAGE.dll");
                                    writeToFile(morphoImageJar.openStream(), sdkImgDll);

                                    File spUsbDll = new File(tmpDir.getAbsolutePath()
                                          + "\\" + "Mso_SpUsb.dll");
                                    writeToFile(spusbJar.openStream(), spUsbDll);

                                    System.out.println("loading library...");
                                    // The five bundled libraries are loaded before
                                    // CaptureHelperJNI.dll, so they are already in the process
                                    // when it is loaded; System.load takes absolute paths and does
                                    // not search java.library.path.
                                    System.load(msoDll.getAbsolutePath());


                                    System.load(imgDll.getAbsolutePath());
                                    System.load(sdkDll.getAbsolutePath());
                                    System.load(sdkImgDll.getAbsolutePath());
                                    System.load(spUsbDll.getAbsolutePath());
                                    System.load(captureDll.getAbsolutePath());
                                    System.out.println("library loaded");

                              } catch (Exception ex) {
                                    ex.printStackTrace();
                              }
                              // Returns null in every case; the String result type is not used.
                              return null;
                        }
                 });
            } catch (final Throwable e) {
                  e.printStackTrace();
            }
      }

      /**
       * Callers must check for null: main treats a null image as a failure and reads
       * FP_GetLastErrorStatus instead.
       */
      public static native FTP_Image FP_CaptureImage(int timeout);

      public static native byte[] FP_CaptureTemplate(int type,  int timeout);
      
      public static native long FP_GetLastErrorStatus();

      private static void writeToFile(InputStream is, File toFile)
                  throws IOException {
            FileOutputStream fos = new FileOutputStream(toFile);
            toFile.deleteOnExit();
            byte[] data = new byte[8192];
            int len;
            // read returns -1 at end of stream and never returns 0 for a non-zero buffer length,
            // so the loop copies until the end in chunks of up to 8192 bytes.
            while ((len = is.read(data, 0, data.length)) > 0) {
                  fos.write(data, 0, len);
            }
            fos.close();
            is.close();
      }

      private static File createTempDirectory() throws IOException {
            File temp;

            // createTempFile only reserves a unique name with the prefix eida.capture in the
            // system temp directory; that file is then deleted and the same path is created as a
            // directory.
            temp = File.createTempFile("eida.capture", "");

            if (!(temp.delete())) {
                  throw new IOException("Could not delete temp file: "
                              + temp.getAbsolutePath());
            }

            if (!(temp.mkdir())) {
                  throw new IOException("Could not create temp directory: "
                              + temp.getAbsolutePath());
            }

            // Registered before any file is copied into it; deleteOnExit works in reverse
            // registration order, so at exit the files are deleted before their directory.
            temp.deleteOnExit();
            return (temp);
      }

	public static void main(String args[]) {
		// Calling a native method triggers the static initializer, so the libraries are copied and
		// loaded before the capture starts.
		FTP_Image image = FP_CaptureImage(5);
		if(image == null)
			System.out.println(FP_GetLastErrorStatus());
		else
			System.out.println(image.getPixels().length);
		byte[] minutiae =	FP_CaptureTemplate(5, 0);
		
		if(minutiae != null )
			System.out.println(minutiae.length);
		
	}
	
	
	/**
	 * Needs tmpDir set by the static initializer. Each file gets an immediate delete and a
	 * deleteOnExit registration, so a file that cannot be removed now gets another attempt at
	 * exit.
	 */
	private static void deleteTemp() {
		for (final File f : tmpDir.listFiles()) {
			f.delete();
			f.deleteOnExit();
		}
		tmpDir.delete();
		tmpDir.deleteOnExit();
	}
	
	/**
	 * deleteTemp works on the static tmpDir, so finalizing any single instance affects the
	 * directory shared by the whole class.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		deleteTemp() ;
	}
}
