/*
 * Copies a file into the station file space of the session behind the Workbench shell's active
 * target. getFoxSession reaches the shell through the widget's parent and turns the active ord
 * target into a session. copyFileToStation resolves the station's file root in that session,
 * creates destPath, then streams the source into a new file named fileName.
 */
package com.quavivex.comm.wb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.FileUtil;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;

public class UiUtil {
		
	public static void copyFileToStation(BWidget wdg, BIFile bacnetFile, FilePath destPath,String fileName) throws IOException {
		
		BISession s = getFoxSession(wdg);

		BOrd ord = BOrd.make("station:|file:^");
		BIFile destDirectory = (BIFile)ord.get(s.asObject(), null);
		
		BDirectory dir = destDirectory.getFileSpace().makeDir(destPath, null);
		FilePath fp = dir.getFilePath().merge(fileName);
		BIFile stationFile = destDirectory.getFileSpace().makeFile(fp, null);
		
		// Both streams close through try-with-resources even if piping fails, with the output
		// closed first.
		try(InputStream fileIn=bacnetFile.getInputStream()){
			try(OutputStream fileOut=stationFile.getOutputStream()){
				FileUtil.pipe(fileIn, fileOut);
				fileOut.flush();
			}
		}
	}

	public static BISession getFoxSession(BWidget wdg) {
		BWbShell sh = (BWbShell) ((BWidget) wdg.getParent()).getShell();
		BObject object = sh.getActiveOrdTarget().get();
		BISession s = BOrd.toSession(object);
		return s;
	}

}
