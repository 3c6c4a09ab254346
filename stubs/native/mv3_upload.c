/* Stand-in for the upload engine's core library (libmv3_upload.so). TalmeRexUpload loads it
 * before mv3_uploadjni; the stand-in's work is all in mv3_uploadjni.c. */
int mv3_upload_version(void) { return 1; }
