/*
 * Imports and exports component trees as Baja value documents (.bog files). Import decodes a file,
 * clears the target parent and copies the decoded elements into it. Export deep-copies the given
 * components into one folder and writes it as a zipped, time-stamped file. Both resolve ords to
 * local files through getPath and report the outcome in an info or error dialog.
 */
package com.quavivex.comm.wb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.util.BUnrestrictedFolder;
import javax.baja.util.Lexicon;

public class ImportExportUtils 
{

	public static void importElements( BWidget owner, BComponent parent, BOrd fileOrd )
	{
		BUnrestrictedFolder decodedFolder = null;
		ValueDocDecoder decoder = null;

		try
		{
			// A non-file ord fails the cast in getPath, and the catch below then shows the import
			// error dialog.
			File localFile = BFileSystem.INSTANCE.pathToLocalFile( getPath(fileOrd) );
			decoder = new ValueDocDecoder( localFile );
			decodedFolder = (BUnrestrictedFolder)decoder.decodeDocument();
			// Only the first child component of the decoded root folder is used; its children are
			// the elements imported. An empty document throws here and ends in the error dialog.
			final BComponent decodedComponent = decodedFolder.getChildComponents()[0];

			// A child still present after removeAll is overwritten in place at 608, or left
			// untouched if its slot is hidden. Any other decoded element is added as a new copy.
			parent.removeAll();

			for( BComponent comp : decodedComponent.getChildren( BComponent.class ) )
			{
				final BComponent destinationComp = (BComponent)parent.get( comp.getName() );
				if( destinationComp == null )
				{
					parent.add( comp.getName(), comp.newCopy() );
				}
				else if( !Flags.isHidden(parent, parent.getSlot(comp.getName())) )
				{
					destinationComp.copyFrom( (BComponent)comp.newCopy() );
				}
			}

			// Reached only on success; after an exception the catch closes it.
			decoder.close();
			BDialog.info( owner, lex.getText("import.import"), lex.getText("import.done") );
		}
		catch (Exception x)
		{
			if( decoder != null ) decoder.close();
			x.printStackTrace();
			BDialog.error( owner, lex.getText("import.import"), lex.getText("import.error") );
		}
	}
	
	
	public static void exportElements( BWidget owner, BOrd directoryOrd, BComponent[] components )
	{
		BUnrestrictedFolder folder = new BUnrestrictedFolder();
		String addedList = "";

		for( BComponent component : components )
		{
			folder.add(component.getName(), component.newCopy(true));
			// Builds a comma-separated name list, e.g. components A and B give "A,B". It stays
			// empty only when the array is empty, which selects the export.error message below.
			addedList = addedList + (addedList.equals("") ? "" : ",") + component.getName();
		}

		// The second-resolution time stamp keeps each export in its own file, unless two exports
		// run within the same second.
		SimpleDateFormat formatter = new SimpleDateFormat( "yy.MM.dd-HH.mm.ss" );
		String date = formatter.format(new Date());
		String fileName = "dcCommissioning_DeviceTemplate_" + date + ".bog";

		ValueDocEncoder valueDocEncoder = null;
		try
		{
			// BOrd.NULL writes to the Niagara user home directory instead of a chosen folder.
			File localFile = new File(directoryOrd.equals(BOrd.NULL) ? Sys.getNiagaraUserHome() : BFileSystem.INSTANCE.pathToLocalFile( getPath(directoryOrd) ), fileName);
			valueDocEncoder = new ValueDocEncoder(localFile);
			valueDocEncoder.setZipped(true);
			valueDocEncoder.encodeDocument(folder);
			valueDocEncoder.close();

			// Even with no components, the empty folder has already been written to the file.
			if( addedList.length() == 0 )
			{
				BDialog.info( owner, lex.getText("export.export"), lex.getText("export.error", new Object[]{fileName}) );
			}
			else
			{
				BDialog.info( owner, lex.getText("export.export"), lex.getText("export.done", new Object[]{fileName}) );
			}
		}
		catch (Exception x)
		{
			if( valueDocEncoder != null ) valueDocEncoder.close();
			x.printStackTrace();
			BDialog.error(owner, lex.getText("export.export"), lex.getText("export.canNotOpenFile", new Object[]{fileName}) );
		}
	}

	/**
	 * The last query of the parsed ord is taken as the file path, e.g. the file: part of a
	 * local:|file: ord.
	 */
	private static FilePath getPath(BOrd ord)	{
		OrdQuery[] queries = ord.parse();
		return (FilePath)queries[queries.length - 1];
	}

	public static final Lexicon lex = Lexicon.make("dcCommissioning");
	public final static Logger   log = Logger.getLogger("dcCommissioning");
}
