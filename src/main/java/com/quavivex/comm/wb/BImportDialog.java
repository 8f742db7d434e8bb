package com.quavivex.comm.wb;

import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BSetPoint;
import com.tridium.ui.BOptionDialog;
import com.tridium.ui.util.LabelUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BSpace;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.file.BFileChooser;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BExpandablePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.util.BFolder;
import javax.baja.util.Lexicon;

/**
 * A modal dialog used to load setpoint values from a .csv file into the device images
 * and write them to the matching devices.
 */
@NiagaraType
public class BImportDialog extends BEdgePane	{

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BImportDialog.class);

	private final BWidget	 owner;

	private List<BOrd> matchedDeviceImagesList;
	private BOptionDialog   optiondialog;
	//  file name container pane
	private BTextEditorPane fileNamePane;  //  widget
	//  setpoints container pane
	private BTextEditorPane teDevicesPane;
	private BTextEditorPane teSetpointsPane;
	private BTextEditorPane teParsingResult;  //  widget
	private BLabel lblNbSetpoints;
	private BLabel lblNbMatchingRows;
	private BLabel lblNbUnmatchingRows;

	private BDeviceContainer deviceContainer;

	/**
	 * Creates the dialog, gather the parameters and invoke the command to write setpoint values.
	 * @param  owner the owner (parent) widget;
	 * @param  container the device container holding the device images;
	 * @return always <code>null</code>.
	 */
	public static CommandArtifact invoke(BWidget owner, BDeviceContainer container) throws Exception	{
		return new BImportDialog(owner, container).invoke();
	}

	/**
	 * Opens the dialog.
	 * @param  owner the owner (parent) widget;
	 * @return the dialog result (<code>BDialog.YES</code> when the "Write to devices" button was pressed).
	 */
	private final int openImport(BWidget owner)	{
		// The button mask passed to BOptionDialog; the YES checked by invoke() is the result
		// of the relabelled yes button.
		byte buttons = BDialog.YES | BDialog.CANCEL;
		optiondialog = new BOptionDialog(owner, lex.getText("commands.importSpConfig.label"), this, buttons, null, null);
		optiondialog.getYesButton().setText("Write to devices");
		// Stays disabled until a .csv file has been parsed and loaded without conversion errors,
		// so an unchecked file can never be written.
		optiondialog.getYesButton().setEnabled(false);

		//  position the dialog centered on its owner (parent) and opens it.
		optiondialog.setBoundsCenteredOnOwner();
		// Blocks until the dialog closes, so getResult() below sees the button that closed it.
		optiondialog.open();        // no return until dialog is closed

		return optiondialog.getResult();
	}

	/**
	 * Opens the dialog and, if confirmed, builds the <code>BOrdList</code> of the matched device images
	 * and invokes the write action on the device container.
	 * @return always <code>null</code>
	 */
	private CommandArtifact invoke()	{
		int ret = openImport(owner);

		// cancel operation if not confirmed
		if (ret != BDialog.YES)  return null;

		// setpoints: a BOrdList (list of refs to the <deviceImages> objects matching the .csv file list of devices)
		BOrd[] ords = matchedDeviceImagesList.toArray(new BOrd[matchedDeviceImagesList.size()]);
		BOrdList ordList = BOrdList.make(ords);

		// The container receives only the ords of images that had a matching csv row; unmatched
		// images are left out of the write.
		deviceContainer.invoke(BDeviceContainer.writeConfigSetPoints, ordList);

		return null;
	}
	/**
	 * Constructs the import dialog content panel.
	 * @param owner the owner (parent) widget;
	 * @param deviceContainer the device container holding the device images.
	 */
	private BImportDialog(BWidget owner, BDeviceContainer deviceContainer)	{

		this.owner = owner;
		this.deviceContainer = deviceContainer;

		// build the grid pane
		final BGridPane gridPane = new BGridPane(2);
		gridPane.setValign(BValign.top);
		gridPane.setHalign(BHalign.left);
		gridPane.setStretchColumn(1);
		gridPane.setColumnGap(10.0);
		gridPane.setRowGap(6.0);

		// build the first part of the grid pane for loading from in .csv file
		final BGridPane gridPaneSetpoint = new BGridPane(1);
		gridPaneSetpoint.setHalign(BHalign.fill);
		gridPaneSetpoint.setColumnGap(5.0);
		gridPaneSetpoint.setRowGap(6.0);

		//  select button and filename display
		gridPaneSetpoint.add(null, new BButton(new SelectFileCommand(owner, deviceContainer)));
		// Every text pane and label starts empty and is refilled by each file selection.
		final String content = "";
		fileNamePane = new BTextEditorPane(content, 1, 80, false);
		gridPaneSetpoint.add(null, fileNamePane);

		// add this part as a widget to the main importer pane
		LabelUtil.addLabelWidgetPair(gridPane, "Configured SetPoints file", gridPaneSetpoint);


		// text fields to display parsing results
		teParsingResult = new BTextEditorPane(content, 4, 80, false);
		// A null header with the expander hidden keeps the pane always open; the expandable pane
		// only serves as a frame.
		BExpandablePane resultsExpandablePane = new BExpandablePane(new BNullWidget(), teParsingResult);
		resultsExpandablePane.setExpanded(true);
		resultsExpandablePane.setExpanderVisible(false);
		LabelUtil.addLabelWidgetPair(gridPane, lex.getText("importer.parsing.result"), resultsExpandablePane);

		lblNbSetpoints = new BLabel(content);
		LabelUtil.addLabelWidgetPair(gridPane, lex.getText("importer.parsing.nbSetpoints"), lblNbSetpoints);

		teSetpointsPane = new BTextEditorPane(content, 4, 80, false);
		BExpandablePane setPointsExpandablePane = new BExpandablePane(new BNullWidget(), teSetpointsPane);
		setPointsExpandablePane.setExpanded(true);
		setPointsExpandablePane.setExpanderVisible(false);
		LabelUtil.addLabelWidgetPair(gridPane, lex.getText("importer.parsing.setpoints"), setPointsExpandablePane);

		lblNbMatchingRows = new BLabel(content);
		LabelUtil.addLabelWidgetPair(gridPane, lex.getText("importer.parsing.nbMatchingDevices"), lblNbMatchingRows);

		teDevicesPane = new BTextEditorPane(content, 4, 80, false);
		BExpandablePane devicesExpandablePane = new BExpandablePane(new BNullWidget(), teDevicesPane);
		devicesExpandablePane.setExpanded(true);
		devicesExpandablePane.setExpanderVisible(false);
		LabelUtil.addLabelWidgetPair(gridPane, lex.getText("importer.parsing.unmatcheddevices"), devicesExpandablePane);

		lblNbUnmatchingRows = new BLabel(content);
		LabelUtil.addLabelWidgetPair(gridPane, lex.getText("importer.parsing.nbNonMatchingRows"), lblNbUnmatchingRows);

		//  set the layout of this pane in the 'center'  position of the 'main' edge pane
		setCenter(new BBorderPane(gridPane));
	}

	/**
	 * Lays out the children using the default edge pane layout.
	 */
	@Override
	public void doLayout(BWidget[] children)	{
		super.doLayout(children);
	}
	/**
	 * Command to load setpoints settings from a .csv file.
	 */
	public class SelectFileCommand extends Command {

		BDeviceContainer deviceContainer;

		public SelectFileCommand(BWidget owner, BObject container)	{
			super(owner, lex, "commands.selectImportedFile");
			this.deviceContainer = (BDeviceContainer) container;
		}
		
		/**
		 * Lets the user choose a .csv file, validates it and loads its setpoint values into the device images.
		 */
		public CommandArtifact doInvoke() throws Exception {
			// reset UI
			teParsingResult.setText("");
			lblNbSetpoints.setText("");
			lblNbMatchingRows.setText("");
			lblNbUnmatchingRows.setText("");
			teSetpointsPane.setText("");
			teDevicesPane.setText("");
			optiondialog.getYesButton().setEnabled(false);

			// open file selector dialog
			BFileChooser fileChooser = BFileChooser.makeOpen(getOwner());
			fileChooser.addFilter(new ExtFileFilter("import files (*.csv)", "csv"));
			fileChooser.setSpaces(new BSpace[] { BFileSystem.INSTANCE });
			// Starts browsing at the root of the local C: drive.
			fileChooser.setCurrentDirectory(BOrd.make("local:|file:/C:"));

			BOrd fileOrd = fileChooser.show();
			String errMsg = "";
			// A cancelled chooser returns null and is reported as a file without setpoints.
			if (fileOrd == null)	{
				teParsingResult.setText(lex.getText("dialog.invalidFileNoSetpoints"));
				return null;
			}
			// display the file name
			fileNamePane.setText(fileOrd.toString(null));
			final BDeviceTemplate deviceTemplate = this.deviceContainer.getDeviceTemplate();
			// read the file into a String[][]
			final BIFile file = (BIFile)fileOrd.resolve().get();
			String[][] parsed = null;
			String[] colNames = null;
			try {
				// Keeps the container and its children leased for the depth used while they are
				// read below.
				deviceContainer.lease(3);
				InputStream in = file.getInputStream();
				Reader targetReader = new InputStreamReader(in);
				try {
					CsvParser  parser = new CsvParser(new BufferedReader( targetReader));
					parsed = parser.parseAll();
					colNames = parser.getColumnNames();
				} finally {
					in.close();
				}
				// At least one column besides the device-name column and one data row are
				// required.
				if (colNames.length <= 1 || parsed.length <= 0)	{
					teParsingResult.setText(lex.getText("dialog.invalidFileNbColsRows"));
					return null;
				}

				final List<String> conversionErrorList = new ArrayList<String>();
				int nbRowsUsed = 0;

				/*-  get reference of the column index for each of the setpoint taken from device templates*/
				final Map<String, Integer> colsMap = new HashMap<String, Integer>();

				for( final BSetPoint setPoint : deviceTemplate.getChildren( BSetPoint.class ) )   {
					final String fullname = setPoint.getName();
					for( int i = 0; i < colNames.length; ++i )	{
						// A setpoint template named "temp_set" matches a column titled "temp";
						// only the first column with that title is used.
						if( (colNames[i] + "_set").equals( fullname ) )	{
							colsMap.put( fullname, i );
							break;
						}  //  if the right column index
					}  //  while all column titles
				}  //  while all setpoint templates
				// No column maps to any template setpoint, so there is nothing to import.
				if( colsMap.size() == 0 )	{
					teParsingResult.setText(lex.getText("dialog.invalidFileNoSetpoints"));
					return null;
				}
				// check that every cell of the matching rows can be converted
				for( final BDeviceImage deviceImage : deviceContainer.getChildren(BDeviceImage.class) )	{
					for( int i = 0 ; i < parsed.length ; ++i )	{	/* loop all csv rows */
						final String[] row = parsed[i];

						/*- loop until device name in deviceImage slot is found. */
						if( !row[0].equals( deviceImage.getName() ) )
							continue;
						++nbRowsUsed;

						/* -  for all setpoints specs*/
						for( final Map.Entry<String, Integer> spEntry : colsMap.entrySet() )	{

							final String spKey = spEntry.getKey(); /* spEntry has setpoint full name in key*/
							final BSetPoint spSlot = (BSetPoint)deviceTemplate.get(spKey);
							final int colIdx = spEntry.getValue().intValue();
							String val;
							try { 
								val = row[colIdx];
								// Empty cells are skipped rather than treated as conversion
								// failures.
								if( val.equals("") )
									continue; /* an empty cell is not an error */

								addSetPointToDeviceImage(null, spSlot, val);

							} catch( final Exception e ) { /* keep the conversion error */

								/* pretty print the column name */
								final String colname = spKey.substring( 0, spKey.length() - 4);
								conversionErrorList.add("(" + row[0] + "," + colname + ")");
								if(log.isLoggable(Level.FINE))	e.printStackTrace();
							}  //  try conversion to desired format
						}  //  while all setpoints
						// Only the first row with this device name is used; later duplicates are
						// ignored.
						break;
					}  //  while all rows with same device id
				}  // while all deviceImages
				// Any conversion error aborts before the second pass, so the images keep their
				// previous setpoints.
				if( conversionErrorList.size() > 0 )	{
					final StringBuffer sb = new StringBuffer();
					sb.append(lex.getText("dialog.conversionErrors", new Object[] { Integer.valueOf(conversionErrorList.size())})).append('\n');

					for( final String err: conversionErrorList )	{
						sb.append( err ).append( '\n' );
					}
					// show error
					teParsingResult.setText(sb.toString());
					return null;
				}  //  if there were conversion errors
				if( nbRowsUsed == 0 )	{
					teParsingResult.setText(lex.getText("dialog.noMatchingCsvRow"));
					return null;
				}  //  if
			} catch (Exception e) {
				if(log.isLoggable(Level.FINE))	e.printStackTrace();
				errMsg = lex.getText("dialog.errorPCsvParsing") + ": " + e.getMessage();
				teParsingResult.setText(errMsg);
				return null;
			}

			/*- -- Parsed setpoints are OK, check matching, load and list mismatching rows*/
			/*-  get reference of the column index for each of the setpoint taken from device templates*/
			final Map<String, Integer> colsMap = new HashMap<String, Integer>();
			for( final BSetPoint setPoint : deviceTemplate.getChildren( BSetPoint.class ) )	{
				boolean isConfigured = false;
				final String fullname = setPoint.getName();
				for( int i = 0; i < colNames.length; ++i )	{
					if( (colNames[i] + "_set").equals( fullname ))	{
						isConfigured = true;
						colsMap.put( fullname, i );
						break;
					}  //  if the right column index
				}  //  while all column titles
				setPoint.setConfigured( isConfigured );
			}  // while all setpoint templates
			int nbRowsUsed = 0;

			final StringBuffer sb = new StringBuffer();

			// insert parsed setpoints into the deviceImages
			matchedDeviceImagesList = new ArrayList<BOrd>();

			/*-  Setpoint and remove all previous config data (dynamic properties of the 'deviceImages' folder) */
			for( final BDeviceImage deviceImage : deviceContainer.getChildren(BDeviceImage.class) )	{

				// Purges every dynamic setpoint first, so values from an earlier import never
				// survive; images without a matching row end up with no setpoints.
				deviceImage.lease();
				/* purge previous configuration */
				for( final Property prop : deviceImage.getSetPoints().getDynamicPropertiesArray() )	{
					deviceImage.getSetPoints().remove(prop);
				}
				boolean rowfound = false;

				for( int i = 0 ; i < parsed.length ; ++i )	{
					/* loop all csv rows */
					final String[] row = parsed[i];
					/*- loop until device name in deviceImage slot is found. */
					if( !row[0].equals( deviceImage.getName() ) )
						continue;

					rowfound = true;
					++nbRowsUsed;
					// Only images with a matching row are collected for the write.
					matchedDeviceImagesList.add(deviceImage.getSlotPathOrd());

					/* -  for all setpoints specs*/
					for( final Map.Entry<String, Integer> spEntry : colsMap.entrySet() )	{
						final String spKey = spEntry.getKey(); /* spEntry has setpoint full name in key*/
						final BSetPoint spSlot = (BSetPoint) deviceTemplate.get(spKey);
						final int colIdx = spEntry.getValue().intValue();
						final String val = row[colIdx];

						try { 
							// An empty cell becomes null, which adds nothing, leaving that
							// setpoint absent after the purge.
							addSetPointToDeviceImage(deviceImage, spSlot, val.equals("") ? null: val);
						} catch( final Exception e ) {
							e.printStackTrace();
						}
					}  //  while all setpoints
					break;
				}  //  while all rows with same device id

				/* nothing found*/
				if( !rowfound )	{
					// Collects unmatched device names, comma separated; the trailing comma is
					// removed below.
					sb.append( deviceImage.getName() + ',' );
				}  //  when first column does not match
			}  // while all deviceImages

			optiondialog.getYesButton().setEnabled(true);	/* allow writing to devices */

			teParsingResult.setText( lex.getText("dialog.parsedOk") );
			lblNbSetpoints.setText( String.valueOf( colsMap.size() ) );
			lblNbMatchingRows.setText( String.valueOf(nbRowsUsed) );
			// Rows whose name matched no image; a duplicate row for a matched device is also
			// counted here.
			lblNbUnmatchingRows.setText( String.valueOf(parsed.length - nbRowsUsed) );

			/* list the setpoint column names found in the file */
			StringBuffer sb2 = new StringBuffer();
			for( final String key : colsMap.keySet() )	{
				// Shows the column title without the "_set" suffix.
				final String colname = key.substring( 0, key.length() - 4);
				sb2.append( colname + ',' );
			}
			if( sb2.length() > 0 )	sb2.deleteCharAt( sb2.length() - 1 ); /* remove last comma*/
			teSetpointsPane.setText( sb2.toString() );

			if( sb.length() > 0 )	sb.deleteCharAt( sb.length() - 1 ); /* removing last comma*/
			teDevicesPane.setText( sb.toString() );
			return null;
		}	
	}

	/**
	 * Converts a csv cell to the type of the setpoint template value and, if a device image is given,
	 * stores it in the image's setpoints folder.
	 * @param deviceImage the target device image, or <code>null</code> to only check the conversion
	 * @param setPoint the setpoint template
	 * @param val the csv cell value, or <code>null</code> to skip
	 * @throws Exception if the value cannot be converted
	 */
	private void addSetPointToDeviceImage(
			BDeviceImage deviceImage, 
			BSetPoint setPoint, 
			String val) 
					throws Exception 
	{

		final String spKey = setPoint.getName();
		// Setpoint template names end in "_set"; the stored slot name drops those 4 characters,
		// e.g. "temp_set" gives "temp".
		final String colname = spKey.substring( 0, spKey.length() - 4);
		final BSimple templateValue = (BSimple)setPoint.getVariableValue();
		BSimple imageValue;
		// A null value makes this method a no-op.
		String valueText = val;
		if(val != null)
		{
			if( templateValue instanceof BEnum ) /* handle enums as ordinal number*/	{
				BEnum enumVal = null;
				final BEnumRange eRange = ((BEnum)templateValue).getRange();
				try {	/* try by parsing numeric */
					// A numeric cell is taken as the enum ordinal, e.g. "2"; any failure falls
					// back to the tag lookup below.
					final int ordinal = Integer.parseInt(val.trim());
					enumVal = eRange.get(ordinal);
				} catch (final Exception e) { /* else try using the value's tag name */
					// If the tag lookup also fails, its exception propagates and the cell counts
					// as a conversion error.
					enumVal = eRange.get(val);
				}
				if(deviceImage != null)
				{
					final BFolder setpoints = deviceImage.getSetPoints();
					if( setpoints.get(colname) == null)	{
						// Added read-only on first use, later overwritten in place.
						setpoints.add(colname, enumVal, Flags.READONLY);
					} else {
						setpoints.set(colname, enumVal);
					}
				}
			} else	{
				// accept 0/1 and any letter case for booleans
				if (templateValue instanceof BBoolean) {
					// "0" and "1" map to false and true; other text is lowercased so "TRUE"
					// decodes too.
					if (valueText.equals("0")) {
						valueText = "false";
					} else {
						if (valueText.equals("1")) {
							valueText = "true";
						} else {
							valueText = valueText.toLowerCase();
						}
					}
				}
				// Decodes using the template value's type; a failure throws and counts as a
				// conversion error.
				imageValue = (BSimple) templateValue.decodeFromString(valueText);
				if(deviceImage != null)
				{
					final BFolder setpoints = deviceImage.getSetPoints();
					if( setpoints.get(colname) == null)	{
						setpoints.add(colname, imageValue, Flags.READONLY);
					} else {
						setpoints.set(colname, imageValue);
					}
				}
			}

		}
	}

	//************************************************************************
	// Constants
	//************************************************************************
	public final static Lexicon lex = Lexicon.make("dcCommissioning");
	public final static Logger   log = Logger.getLogger("dcCommissioning");
	private static final BImage ICON_UPLOAD	= BImage.make("module://icons/x16/upload.png");
}
