/*
 * Opens a PDF bundled in the app's assets. On first use it copies the asset into the app's
 * external files directory. It then hands a FileProvider content URI for that copy to whatever
 * activity views PDFs. openPdf drives the flow and calls copyFile only when no copy exists yet.
 */
package com.calnotro.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOpener{

    private Context context;
    private File publicFile;
    private String filename;


    public FileOpener(Context context, String file) {
        this.context = context;
        filename = file;
        publicFile = new File(context.getExternalFilesDir(null), file);
    }


    public void openPdf() {
        try {
            // An existing copy is reused as it is and is never copied again from the asset.
            if (!publicFile.exists()) {
                copyFile();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared as packageName + ".provider".
            // Otherwise getUriForFile throws IllegalArgumentException, which neither catch below
            // handles.
            Uri pdfUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", publicFile);
            intent.setDataAndType(pdfUri, "application/pdf");
            // Lets the receiving viewer read the content URI, which it could not otherwise open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        catch (IOException e) {
            // A copy that failed midway leaves no partial file to be reused next time.
            publicFile.delete();
        }
        catch (ActivityNotFoundException e) {
            // No app to view PDF files is installed.
        }
    }


    private void copyFile() throws IOException {
        InputStream myInput = context.getAssets().open(filename);
        OutputStream myOutput = new FileOutputStream(publicFile);
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Copies in 1024-byte chunks until read returns 0 or -1 at the end of the stream.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
        finally {
            myOutput.close();
            myInput.close();
        }
    }

}
