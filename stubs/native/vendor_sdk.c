/*
 * Stand-in for the scanner vendor's SDK libraries (MSO100.dll, ImageCompress.dll, MORPHO_SDK.dll,
 * MORPHO_SDK_IMAGE.dll, Mso_SpUsb.dll, built here as empty Linux shared objects under those names)
 * that CaptureHelperJNI loads before its capture library. The capture stand-in needs none of them.
 */
typedef int vendor_sdk_stand_in;
