/*
 * Provides the workbench manager view for a device container: a table of device image records, a
 * discovery pane for found image entries, and extra commands that each call an action on the
 * container. The model builds fixed columns plus one column per visible template point or
 * variable, and the learn pane shows discovered entries as a folder tree filled while the
 * discovery job adds children. The controller hides the default edit, cancel, match, new and
 * new-folder commands and adds verify, poll, report, set point, select, unselect, run and cancel.
 * A 5-second clock ticket, set up in doLoadValue and cancelled in stopped, fires updateStates so
 * that device status and command enablement stay current.
 */
package com.quavivex.comm.wb;

import com.quavivex.comm.BCommand;
import com.quavivex.comm.BDeviceContainer;
import com.quavivex.comm.BDeviceImage;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BExternalPoint;
import com.quavivex.comm.BImageEntry;
import com.quavivex.comm.BProcessingWizard;
import com.quavivex.comm.BSetPoint;
import com.quavivex.comm.BVariableTemplate;
import com.quavivex.comm.Util;
import com.quavivex.comm.enums.BEnumCommandType;
import com.quavivex.comm.enums.BEnumDeviceState;
import com.quavivex.comm.enums.BEnumReadSource;
import com.quavivex.comm.jobs.BDiscoverJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.space.Mark;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTagDictionary;
import javax.baja.workbench.mgr.MgrTypeInfo;
import javax.baja.workbench.mgr.folder.BFolderManager;
import javax.baja.workbench.mgr.folder.FolderController;
import javax.baja.workbench.mgr.folder.FolderModel;

/**
 * The Device Manager folder view.
 *
 */
@NiagaraType(agent = @AgentOn(types = {"dcCommissioning:DeviceContainer"}))
@NiagaraAction(name = "updateStates")
public final class BDeviceManager extends BFolderManager
{
   //region Actions
    
    public static final Action updateStates = newAction(0, null);
    
    // Invokes the updateStates action, which the framework dispatches to doUpdateStates; the
    // periodic clock ticket fires the same action.
    public void updateStates()
    {
        invoke(updateStates, null, null);
    }
    
    //endregion Actions
    
    //region Type
    
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDeviceManager.class);
    
    // Cancels the periodic ticket so updateStates stops firing once the view stops; clearing the
    // field lets a later doLoadValue schedule a new one, since it only schedules while the ticket
    // is null.
    @Override
    public void stopped() throws Exception
    {
        if (ticket != null)
        {
            ticket.cancel();
            ticket = null;
        }
        
        // The base class stops only after the ticket is cancelled.
        super.stopped();
    }
    
    //endregion Type
    
    //region Update
    
    public void doUpdateStates()
    {
        // Skips the refresh while there is no container; otherwise asks the container to refresh
        // device status, then recomputes which commands are enabled so the buttons follow the new
        // states.
        if (getDeviceContainer() != null)
        {
            getDeviceContainer().invoke(BDeviceContainer.updateDevicesStatus, null, null);
            ((BDeviceManager.Controller)getController()).updateCommands();
        }       
    }
    
    //endregion Update

    //region Overrides
    
    @Override
    protected MgrModel makeModel()
    {
        // The framework calls these factory methods to build the model, controller and learn pane;
        // each inner class reads outer fields such as lex and the column set.
        return new BDeviceManager.Model(this);
    }
    
    @Override
    protected MgrController makeController()
    {
        return new BDeviceManager.Controller(this);
    }
    
    @Override
    protected MgrLearn makeLearn()
    {
        return new BDeviceManager.Learn(this);
    }
    
    @Override
    protected MgrTagDictionary makeTagDictionary()
    {
        // Returning null gives this manager no tag dictionary.
        return null;
    }
    
    //endregion Overrides
    
    //region Overrides
    
    @Override
    public void doLoadValue(BObject obj, Context cx)
    {
        // The base load runs first so the current value is set before the model initialises and
        // before getDeviceContainer reads it.
        super.doLoadValue(obj, cx);
        
        getModel().init();
        
        // Scheduling only while the ticket is null keeps one ticket across repeated loads; it
        // fires updateStates every 5 seconds until stopped cancels it.
        if (ticket == null)
            ticket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(5), updateStates, null);
    }
    
    // Casts the current value to a device container on the first call where the cache is null, and
    // later calls return the cached reference.
    public BDeviceContainer getDeviceContainer()
    {
        if (deviceContainer == null)
            deviceContainer = (BDeviceContainer)getCurrentValue();
        
        return deviceContainer;
    }
    
    // The discovery job adds an image entry child for each device it finds; each added property on
    // that job triggers a full reload of the learn roots from all of the job's entry children.
    @Override
    public void handleComponentEvent(BComponentEvent event)
    {
        super.handleComponentEvent(event);
        
        // The learn job is read as a discovery job; it is null until a discovery has set one, and
        // the check below then skips the refresh.
        BDiscoverJob job = (BDiscoverJob)getLearn().getJob();
        
        //Refresh the discovered entries when the discover job raises an event
        if (event.getId() == BComponentEvent.PROPERTY_ADDED && job != null && event.getSourceComponent() == job)
        {
            // A failure while reloading the roots is printed and swallowed, so the event still
            // completes.
            try
            {
                getLearn().updateRoots(job.getChildren(BImageEntry.class));
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    //endregion Overrides
    

    
  //region Private Classes
    
    private class Model extends FolderModel
    {
        public Model(BDeviceManager manager)
        {
            super(manager);
        }
        
        /**
         * The device image is the only new type allowed.
         */
        @Override
        public MgrTypeInfo[] getNewTypes()
        {
            // Device images are the only type offered when creating records.
            return MgrTypeInfo.makeArray(BDeviceImage.TYPE);
        }
        
        /**
         * Only device images to be shown in the folder.
         */
        @Override
        public Type[] getIncludeTypes()
        {
            // Only device image children of the container appear as rows.
            return new Type[] { BDeviceImage.TYPE };
        }
        
        /**
         * Create an instance of the assigned Type.
         */
        @Override
        public BComponent newInstance(MgrTypeInfo type) throws Exception
        {
            // Creation is left to the folder model.
            return super.newInstance(type);
        }
        
        
        @Override
        protected BMgrTable makeTable()
        {
            // A reference to the status renderer is kept so setBusy can switch its busy flag
            // later.
            BMgrTable table = new BMgrTable(this);
            
            cellRenderer = new StatusTableCellRenderer();
            table.setCellRenderer(cellRenderer);
            
            return table;

        }
        
        /**
         * Null until makeTable runs; setBusy returns early in that state.
         */
        private StatusTableCellRenderer cellRenderer;
        
        /**
         * When a new device container is loaded, initialize the visible columns based on the device template.
         */
        @Override
        protected MgrColumn[] makeColumns()
        {
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
            // template columns are appended after the fixed columns.
            List<MgrColumn> list = new ArrayList<MgrColumn>(Arrays.asList(cols));
           
            // The template is leased so its child points and variables are loaded before they are
            // enumerated.
            BDeviceTemplate template = ((BDeviceContainer)getTarget()).getDeviceTemplate();
            template.lease();
            
            // Each visible external point becomes a column keyed by its slot name and labelled
            // with its display name.
            for (BExternalPoint point : template.getChildren(BExternalPoint.class))
            {
                //Skip hidden properties because they are not handled otherwise
                if (Flags.isHidden(template, point.getPropertyInParent()))
                    continue;
                
                list.add(new BDeviceManager.TemplateColumn(point.getName(), point.getDisplayName(null)));
            }
            
            // Each visible variable gives a column keyed and labelled by its slot name; with a
            // trend-log-last-value read source a second column is added. For example variable
            // "temp" yields columns "temp" and "temp_ts", both labelled "temp".
            for (BVariableTemplate var : template.getChildren(BVariableTemplate.class))
            {
                if (Flags.isHidden(template, var.getPropertyInParent()))
                    continue;

                String strName = var.getName();
                
                list.add(new TemplateColumn(var.getName(), strName));
                
                if (var.getReadSource().equals(BEnumReadSource.trendLogLastValue))
                {
                    list.add(new TemplateColumn(var.getName() + "_ts", strName));
                }
            }
            
            // The fixed columns come first in the returned array, then the template columns in
            // child order.
            return list.toArray(new MgrColumn[list.size()]);
        }
        
        /**
         * After the base load, the first row is selected and focus is moved to the table.
         */
        @Override
        public void load(BComponent target)
        {
            super.load(target);
            
            getTable().getSelection().select(0);
            
            // Focus is only requested when a shell manager is present.
            if (getShellManager() != null)
                getShellManager().requestFocus(this.getTable());
        }
        
        /**
         * The device container is the only folder type allowed.
         */
        @Override
        public Type getFolderType()
        {
            // Folders in this view are device containers.
            return BDeviceContainer.TYPE;
        }
        
        /**
         * Update the cell renderer when busy state changes.
         * 
         * @param value The busy state.
         */
        public void setBusy(boolean value)
        {
            // Returns at once while no renderer exists, since there is no busy flag to change.
            if (this.cellRenderer == null)
                return;
            
            // A repaint is only needed when the flag changes; two calls with true in a row repaint
            // once, and the 5-second update calls this each time.
            boolean update = (value != cellRenderer.isBusy());
            
            cellRenderer.setBusy(value);
            
            if (update)
                getManager().repaint();
        }
    }
    
    
    class Learn extends MgrLearn
    {
        Learn(BDeviceManager manager) { super(manager); }
        
        @Override
        protected MgrColumn[] makeColumns()
        {
            // The three discovery columns show the entry's name, parent path and ord, with labels
            // from the lexicon.
            return new MgrColumn[]
            {
                new MgrColumn.Prop(lex.getText("device.name"), BImageEntry.compName, 0),
                new MgrColumn.Prop(lex.getText("device.path"), BImageEntry.compParentPath, 0),
                new MgrColumn.Prop(lex.getText("device.ord"), BImageEntry.compOrd, 0)
            };
        }
        
        @Override
        public boolean isDepthExpandable(int depth)
        {
            // Allows the discovery tree to expand up to 20 levels of folders.
            return depth < 20;  //max 20 folders deep
        }
        
        @Override
        public boolean hasChildren(Object discovery)
        {
            // Only a folder entry with at least one entry child is expandable; leaves and empty
            // folders return false.
            if (discovery instanceof BImageEntry && ((BImageEntry)discovery).getIsFolder())
                return ((BImageEntry)discovery).getChildren(BImageEntry.class).length > 0;
                
            return false;
        }
        
        @Override
        public Object[] getChildren(Object discovery)
        {
            if (discovery instanceof BImageEntry && ((BImageEntry)discovery).getIsFolder())
                return ((BImageEntry)discovery).getChildren(BImageEntry.class);
                
            // Non-folders return an empty array rather than null.
            return new Object[0];
        }
        
        @Override
        public boolean isGroup(Object discovery)
        {
            // Folder entries are shown as groups, not as addable devices.
            return discovery instanceof BImageEntry && ((BImageEntry)discovery).getIsFolder();
        }
        
        @Override
        public MgrTypeInfo[] toTypes(Object obj)
        {
            // A folder maps to no type, so it cannot be added as a record; every other entry
            // becomes a device image.
            if (obj instanceof BImageEntry && ((BImageEntry)obj).getIsFolder())
                return null;
                
            return new MgrTypeInfo[] { MgrTypeInfo.make(BDeviceImage.TYPE) };
        }
        
        @Override
        public void toRow(Object o, MgrEditRow row) throws Exception
        {
            // Builds the new record's name from the parent path and component name; the parent
            // path with a trailing slash is escaped with SlotPath.escape and the raw name is
            // appended.
            BImageEntry entry = (BImageEntry)o;
            
            String parentPath = "";
            
            // An empty parent path adds no prefix, so an entry "AHU1" at the root gets the name
            // "AHU1".
            if (entry.getCompParentPath().length() != 0)
                parentPath = entry.getCompParentPath() + "/";
            
            String name = SlotPath.escape(parentPath) + entry.getCompName();
                        
            // These cells use the manager's name, ord and path columns, so the record copies the
            // entry's ord and parent path.
            row.setCell(colName, BString.make(name));
            row.setCell(colOrd, entry.getCompOrd());
            row.setCell(colPath, BString.make(entry.getCompParentPath()));
        }
        
        @Override
        public BImage getIcon(Object discovery)
        {                
            // The icon comes from the entry's own icon value.
            return BImage.make(((BImageEntry)discovery).getIcon());
        }
        
              
        /**
         * An discovered item is already in the station if the existing device records have
         * the same component ordinal location.
         * 
         * @param discovery The discovered item, a BImageEntry
         * @param station The existing record in the device container 
         */
        @Override
        public boolean isExisting(Object discovery, BComponent station)
        {
            // Matching is by ord equality; any other pairing of types never counts as existing.
            if (discovery instanceof BImageEntry && station instanceof BDeviceImage)
            {
                return ((BImageEntry)discovery).getCompOrd().equals(((BDeviceImage)station).getCompOrd());
            }
            
            return false;
        }
    }

    
    /**
     * The table controller has been overridden to provide a number of custom commands.
     */
    private class Controller extends FolderController
    {
        /**
         * Each custom command is built once in the constructor and reused by makeCommands and
         * updateCommands.
         */
        private VerifyCommand verifyCommand;
        private PollCommand pollCommand;
        private ReportCommand reportCommand;
        private RunCommand runCommand;
        private CancelCommand cancelCommand;
        private SetPointCommand setPointCommand;
        private SelectCommand selectCommand;
        private UnselectCommand unselectCommand;
        
        public Controller(BDeviceManager manager)
        {
            super(manager);
            
            // A flag value of 0 hides each default command from this view.
            edit.setFlags(0); //remove the edit command
            cancel.setFlags(0); //remove the cancel command
            match.setFlags(0); //remove the match command
            newCommand.setFlags(0);  //Hide this because records can only be created via discover or drag/drop
            newFolder.setFlags(0); //disallow folders (same as devices can only be created via discover)
            
            verifyCommand = new VerifyCommand(manager);
            // Every custom command gets the flag value 7; select and unselect are set back to 0
            // below when the container is not commissionable.
            verifyCommand.setFlags(7);
            pollCommand = new PollCommand(manager);
            pollCommand.setFlags(7);
            reportCommand = new ReportCommand(manager);
            reportCommand.setFlags(7);
            runCommand = new RunCommand(manager);
            runCommand.setFlags(7);
            cancelCommand = new CancelCommand(manager);
            cancelCommand.setFlags(7);
            setPointCommand = new SetPointCommand(manager);
            setPointCommand.setFlags(7);
            selectCommand = new SelectCommand(manager);
            selectCommand.setFlags(7);
            unselectCommand = new UnselectCommand(manager);
            unselectCommand.setFlags(7);
                  
            // The controller reads its settings from the manager's target container.
            BDeviceContainer container = (BDeviceContainer)manager.getTarget();
            
            //Lease the device container before reading its commissionable property
            container.lease(2);
            
            // A container that is not commissionable hides select and unselect, so devices cannot
            // be marked for a run there.
            if (!container.getCommissionable())
            {
                selectCommand.setFlags(0);
                unselectCommand.setFlags(0);
            }
        }
        
        @Override
        protected IMgrCommand[] makeCommands()
        {
            //The custom commands appear after the default commands
            Array<IMgrCommand> newCommands = new Array<IMgrCommand>(IMgrCommand.class);
            
            // The custom commands are added in this order: verify, poll, report, set point,
            // select, unselect, run, cancel.
            newCommands.add(verifyCommand);
            newCommands.add(pollCommand);
            newCommands.add(reportCommand);           
            newCommands.add(setPointCommand);
            newCommands.add(selectCommand);
            newCommands.add(unselectCommand);
            newCommands.add(runCommand);
            newCommands.add(cancelCommand);
            
            // The custom commands follow the base commands in the final array.
            return append(super.makeCommands(), newCommands.trim());
        }
        
      
        /**
         * Perform discovery based on the current location of the folder.
         */
        @Override
        public CommandArtifact doDiscover(Context cx) throws Exception
        {
            // Runs the base discovery, then asks the container to start its own discovery, which
            // returns the job's ord.
            super.doDiscover(cx);
            
            BOrd jobOrd = (BOrd)getTarget().invoke(BDeviceContainer.discover, null, null);
            
            // A null or default ord means no job was started, and the learn pane keeps its current
            // job.
            if (jobOrd != null && !jobOrd.equals(BOrd.DEFAULT))
            {
                 // Once the job is set, handleComponentEvent reloads the tree as the job adds
                 // entries.
                 getManager().getLearn().setJob(jobOrd);
            }
            
            // No artifact is returned, so a discovery leaves nothing to undo.
            return null;
        }
       
        /**
         * A drop operation passes the dropped images to the device container to create device records.
         */
        @Override
        public CommandArtifact drop(BMgrTable table, TransferContext cx)
            throws Exception
        {
            // Drops that carry no mark go to the default drop handling.
            if (!cx.getEnvelope().supports(TransferFormat.mark))  
            {
                return super.drop(table, cx);
            }
            
            Mark mark = (Mark)cx.getEnvelope().getData(TransferFormat.mark);
                        
            //Create a new unattached component to hold the drop images
            BComponent deviceImages = new BComponent();
            
            //Populate deviceImages from the Mark
            Util.populateImageTree(mark.getValues(), deviceImages, false);
           
            // The container action only runs when the mark produced at least one image; an empty
            // drop does nothing.
            if (deviceImages.getChildren(BObject.class).length > 0)
                getTarget().invoke(BDeviceContainer.executeDrop, deviceImages);
            
            return null;
        }
        
        /**
         * Called by the framework, by doUpdateStates every 5 seconds and after a report, so
         * enablement tracks the table selection, the wizard and the container.
         */
        @Override
        public void updateCommands()
        {
            super.updateCommands();
            
            //Keep discover enabled
            discover.setEnabled(true);
            
                        
            //The wizard owning the device container provides the running state
            BProcessingWizard wizard = ((BDeviceManager)getManager()).getDeviceContainer().getWizard();
            
            // The table may not exist yet; until it does, select and unselect keep their current
            // state.
            if (getModel().getTable() != null)
            {
                // Select and unselect are enabled while at least one row is selected.
                boolean isSelected = getModel().getTable().getSelectedComponents().length > 0;
                                
                selectCommand.setEnabled(isSelected);
                unselectCommand.setEnabled(isSelected);
            }           
                      
            // The wizard is leased at most once per 50 seconds of ticks; since nextWizardLease
            // starts at 0, the first call leases. With ticks at 1000 the next lease happens after
            // 51000.
            if (Clock.ticks() > nextWizardLease)
            {
                wizard.lease();
                nextWizardLease = Clock.ticks() + 50000; //50 seconds
            }
           
            //Set busy indicator
            ((Model)getModel()).setBusy(wizard.getRunning());
            
            //Police the state of the report button
            BBoolean isReady = (BBoolean)getDeviceContainer().invoke(BDeviceContainer.isReadyForReport, null, null);
            // The report command is enabled only when the container says it is ready for a report.
            this.reportCommand.setEnabled(isReady.getBoolean());            
        }
    }
    
    private class VerifyCommand extends MgrController.MgrCommand
    {
        public VerifyCommand(BWidget owner)
        {
            super(owner, lex, "commands.verify");
        }
        
        @Override
        public CommandArtifact doInvoke()
        {
            // Asks the container to verify its devices; no artifact is returned.
            getTarget().invoke(BDeviceContainer.verifyDevices, null, null);
            
            return null;
        }
    }
    
    private class PollCommand extends MgrController.MgrCommand
    {
        public PollCommand(BWidget owner)
        {
            super(owner, lex, "commands.poll");
        }
        
        @Override
        public CommandArtifact doInvoke()
        {
            // Asks the container to poll its devices.
            getTarget().invoke(BDeviceContainer.poll, null, null);
            
            return null;
        }
    }
    
    private class ReportCommand extends MgrController.MgrCommand
    {
        public ReportCommand(BWidget owner)
        {
            super(owner, lex, "commands.report");
        }
        
        @Override
        public CommandArtifact doInvoke()
        {
            // Starts the report on the container, then after a one-second pause refreshes
            // enablement so the report button shows the container's new readiness.
            getTarget().invoke(BDeviceContainer.report, null, null);
            
            //Give the report a moment to start before updating the commands
            try { Thread.sleep(1000); } catch (Exception e) {}
            
            ((Controller)getController()).updateCommands();
            
            return null;
        }
    }
   
    private class RunCommand extends MgrController.MgrCommand
    {
        public RunCommand(BWidget owner)
        {
            super(owner, lex, "commands.run");
        }
        
        @Override
        public CommandArtifact doInvoke()
        {
            // The template is leased so its command children are loaded before they are read.
            BDeviceTemplate template = ((BDeviceContainer)getTarget()).getDeviceTemplate();
            template.lease();
            String defaultRunCommand = null;
            List<String> commandList = new ArrayList<String>();
            
            // Collects every command of type run or runDefault in template order; if more than one
            // is runDefault, the last one found becomes the default.
            for (BCommand c : template.getChildren(BCommand.class))
            {
                if (c.getCommandType().equals(BEnumCommandType.run) ||
                    c.getCommandType().equals(BEnumCommandType.runDefault))
                {
                    commandList.add(c.getName());
                    
                    if (c.getCommandType().equals(BEnumCommandType.runDefault))
                    {
                        defaultRunCommand = c.getName();
                    }                    
                }                
            }
            
            // With no run commands defined, nothing happens and no dialog is shown.
            if (commandList.size() == 0)
                return null;
            
            // Preselects the default if there is one, else the first run command; for commands A
            // (run) and B (runDefault) the list is [A, B] and B is preselected.
            String selectedCommand = defaultRunCommand;
            
            if (selectedCommand == null)
                selectedCommand = commandList.get(0);
            
            //Now, ensure the highlighted devices are selected
            new SelectCommand(getOwner()).doInvoke();
            // After the highlighted idle devices were marked selected, any selected device among
            // the container's children allows the run to go on.
            boolean selected = false;

            for (BDeviceImage d : getTarget().getChildren(BDeviceImage.class))
            {
                if (d.isDeviceSelected())
                {
                    selected = true;
                    break;
                }
            }
            
            //Get out if no selected devices -- put up a dialog
            if (!selected)
            {
                // With no selected device the user gets an error dialog and no command runs.
                BDialog.error(BDeviceManager.this, lex.getText("dialog.runError"), lex.getText("dialog.noDevicesSelected"));
                return null;
            }
          
            
            //Allow the user to select the command to run from a combo box
            BCommandSelectPane commandSelectPane = 
                new BCommandSelectPane(BDeviceManager.this, commandList, selectedCommand);
            
            // The dialog shows the run commands with the preselected one chosen.
            int option = 
                BDialog.open(BDeviceManager.this, lex.getText("dialog.selectRunCommand.title"), commandSelectPane, BDialog.OK | BDialog.CANCEL);
            
            // Only OK runs the command; any other result leaves the devices untouched.
            if (option == BDialog.OK)
            {
                // The choice from the pane replaces the preselection and is passed to the
                // container by name.
                selectedCommand = commandSelectPane.getSelectedCommand();
                getTarget().invoke(BDeviceContainer.runCommand, BString.make(selectedCommand), null);
            }
            
            return null;
        }
    }
    
    private class CancelCommand extends MgrController.MgrCommand
    {
        public CancelCommand(BWidget owner)
        {
            super(owner, lex, "commands.cancel");
        }
        
        @Override
        public CommandArtifact doInvoke()
        {
            // The template is leased so its cancel commands can be read.
            BDeviceTemplate template = ((BDeviceContainer)getTarget()).getDeviceTemplate();
            template.lease();
            
            List<String>commandList = new ArrayList<String>();
            
            // Only commands of type cancel are offered.
            for (BCommand cmd : template.getChildren(BCommand.class))
            {
                if (cmd.getCommandType().equals(BEnumCommandType.cancel))
                    commandList.add(cmd.getName());
            }
            
            // With no cancel command defined, nothing happens.
            if (commandList.size() == 0)
                return null;
            
            //Gather the set of running devices to be canceled.  If none of the
            //selected devices is running, display an error and return.
            BComponent comp = new BComponent();
                       
            // Each highlighted row that is running is added to the holder as an unnamed string
            // slot holding the device's name; rows that are not running are left out.
            for (BComponent c : getController().getSelectedComponents())
            {
                // Rows are cast to device images, which are the only type the model includes.
                if (((BDeviceImage)c).isDeviceRunning())
                {
                    comp.add(null, BString.make(c.getName()));                   
                }
            }
            
            // The string count is taken before commandName is added, so it equals the number of
            // running devices found.
            if (comp.getChildren(BString.class).length == 0)
            {
                BDialog.error(BDeviceManager.this, lex.getText("dialog.cancelError"), lex.getText("dialog.noRunningDevicesSelected"));
                return null;
            }
            
            // A single cancel command is used directly with no dialog.
            String selectedCommand = commandList.get(0);
            
            if (commandList.size() > 1)
            {        
                //If one command is defined, run it immediately.
                //If more than one command is defined, allow the user to select from a combo box
                BCommandSelectPane commandSelectPane = 
                    new BCommandSelectPane(BDeviceManager.this, commandList, commandList.get(0));
                
                int option = 
                    BDialog.open(BDeviceManager.this, lex.getText("dialog.selectCancelCommand.title"), commandSelectPane, BDialog.OK | BDialog.CANCEL);
                
                // Any answer other than OK stops the cancel.
                if (option != BDialog.OK)
                    return null;
                
                selectedCommand = commandSelectPane.getSelectedCommand();               
            }
            
            // The command name goes into the same holder as the device names, so the container
            // gets both in one argument.
            comp.add("commandName", BString.make(selectedCommand));      
            
            getTarget().invoke(BDeviceContainer.cancelCommand, comp, null);
                
            return null;
        }
    }
    
    private class SetPointCommand extends MgrController.MgrCommand
    {
        public SetPointCommand(BWidget owner)
        {
            super(owner, lex, "commands.setpoint");
        }
        
        @Override
        public CommandArtifact doInvoke()
        {
            // The template is leased so its set point slots can be read.
            BDeviceTemplate template = ((BDeviceContainer)getTarget()).getDeviceTemplate();
            template.lease();           
            
            // The descriptor list is rebuilt on each invoke and kept in the manager's field for
            // the dialog and the save loop.
            setPointFields = new ArrayList<FieldDescriptor>();
            boolean configurator = false;
            
            for (Property p : template.getProperties())
            {
                BValue value = template.get(p);
                
                // Slots that are not set points, and set points marked read-only on the template,
                // are skipped.
                if (!(value instanceof BSetPoint) || Flags.isReadonly(template, p))
                    continue;
                
                ((BSetPoint)value).lease();
                
                BSetPoint setPoint = (BSetPoint)value;
                
                // With configurator false, the xor is true for configured set points, so those are
                // skipped and only unconfigured ones are shown; getConfigured true gives false ^
                // true, which skips.
                if (configurator ^ setPoint.getConfigured())
                    continue;
                
                // The set point's variable name selects the template slot whose facets go into the
                // descriptor.
                BVariableTemplate var = (BVariableTemplate)template.get(setPoint.getVariableName());
                
                // An editor is built for the set point's current variable value.
                BWbFieldEditor editor = BWbFieldEditor.makeFor(setPoint.getVariableValue(), null);                                
                
                FieldDescriptor fd = 
                    new FieldDescriptor(setPoint, editor, var.getFacets(), setPoint.getVariableValue());
                
                setPointFields.add(fd);
            }
            
            // With no set points to edit, an error dialog is shown and nothing opens.
            if (setPointFields.size() == 0)
            {
                BDialog.error(BDeviceManager.this, lex.getText("dialog.setPoints"), lex.getText("dialog.noGeneralSetpoints"));
            
                return null;
            }
            
            BSetPointPane setPointPane = new BSetPointPane(BDeviceManager.this, setPointFields);
            
            // The title key depends on the configurator flag.
            int ret = 
                BDialog.open(BDeviceManager.this, 
                             lex.getText(configurator ? "dialog.configsetpoint.title" : "dialog.setpoint.title"),
                             setPointPane, BDialog.OK | BDialog.CANCEL);
            
            // On OK each editor's value is written to its set point's variableValue one at a time.
            if (ret == BDialog.OK)
            {
                for (FieldDescriptor fd : setPointFields)
                {
                    try
                    {
                        BValue retVal = fd.getFieldEditor().saveValue().asValue();

                        fd.getSetPoint().set("variableValue", retVal);                    
                    }
                    catch (Exception e)
                    {
                        // A field that fails to save shows an error naming its variable and the
                        // message, and the loop goes on to the remaining fields.
                        e.printStackTrace();
                        BDialog.error(BDeviceManager.this, lex.getText("dialog.setPoints"), lex.getText("dialog.setPointNotSaved", new Object[] {fd.getVariableName(), e.getMessage()}));
                    }
                }
            }
            
            return null;
        }
    }
    
    private class SelectCommand extends MgrController.MgrCommand
    {
        public SelectCommand(BWidget owner)
        {
            super(owner, lex, "commands.select");
        }

        @Override
        public CommandArtifact doInvoke()
        {
            // Only highlighted devices that are idle become selected; devices in any other state
            // keep it.
            BComponent[] comps = getModel().getTable().getSelectedComponents();

            for (BComponent c : comps)
            {
                BDeviceImage deviceImage = (BDeviceImage)c;
                
                if (deviceImage.isDeviceIdle())
                {
                    deviceImage.setDeviceState(BEnumDeviceState.selected);
                }
            }
       
            return null;
        }         
    }       
    
    private class UnselectCommand extends MgrController.MgrCommand
    {
        public UnselectCommand(BWidget owner)
        {
            super(owner, lex, "commands.unselect");
        }
        
        @Override
        public CommandArtifact doInvoke()
        {
            // Only highlighted devices that are selected return to idle; running or other devices
            // keep their state.
            BComponent[] comps = getModel().getTable().getSelectedComponents();

            for (BComponent c : comps)
            {
                BDeviceImage deviceImage = (BDeviceImage)c;
                
                if (deviceImage.isDeviceSelected())
                {
                    deviceImage.setDeviceState(BEnumDeviceState.idle);
                }
            }
       
            return null;
        }         
    }       
    
    
    // A toggle command whose selected state is kept by the base class; both overrides only
    // delegate.
    private class QueryConfigSetpointToggle extends MgrController.MgrToggleCommand
    {
        public QueryConfigSetpointToggle(BWidget owner)
        {
            super(owner, lex, "commands.configSetPointToggle");
        }
        
        @Override
        public synchronized boolean isSelected()
        {
            return super.isSelected();
        }
        
        @Override
        public void setSelected(boolean value) 
        {
            super.setSelected(value);    
        }
    }
    
    // A table column that shows one named slot of each device image, formatted with that
    // property's facets.
    static class TemplateColumn
        extends MgrColumn
    {  
        @Override
        public Object get(Object item)
        {
            // Rows that are not device images show an empty string.
            if (item instanceof BDeviceImage)
            {
                BDeviceImage d = (BDeviceImage)item;
                
                // The slot name comes from the template child that made this column, so each
                // device image is expected to have a slot of that name.
                Property p = d.getProperty(this.propName);                
                BValue value = d.get(p);
                
                return value.toString(p.getFacets());
            }
            
            return "";
        }
        
        public TemplateColumn(String propName, String label)
        {
            // The column is labelled with the given text and passes the flag value 4 to the base
            // column.
            super(label, 4);
            this.propName = propName;
        }
        
        private String propName;
    }
    

    //endregion PrivateClasses
    
    //region Private classes
    
    class FieldDescriptor
    {
       /**
        * Holds one set point with its editor, the variable's facets and the value at open time,
        * for the set point pane and the save loop.
        */
       public FieldDescriptor(BSetPoint setPoint,
               BWbFieldEditor fieldEditor, 
               BFacets facets,
               BValue value)
        {
            this.setPoint = setPoint;
            this.fieldEditor = fieldEditor;
            this.facets = facets;
            this.value = value;
        }
        
        public BSetPoint getSetPoint() { return this.setPoint; }
        
        /**
         * The name is read from the set point on each call rather than stored.
         */
        public String getVariableName() { return setPoint.getVariableName(); }
        
        public BWbFieldEditor getFieldEditor() { return this.fieldEditor; }
        
        public BFacets getFacets() { return this.facets; }
        
        public BValue getValue() { return this.value; }
        
        private BSetPoint setPoint;
        private BWbFieldEditor fieldEditor;
        private BFacets facets;
        private BValue value;
    };
    
    //endregion Private Classes
    
    //region Columns
    
    private MgrColumn colName = new MgrColumn.Name(1);
    // The name and type columns lead the fixed column set; the name column is also filled by the
    // learn pane's toRow.
    private MgrColumn colType = new MgrColumn.Type(2);
    
    // Each fixed property column takes its label from the lexicon and its value from a device
    // image property.
    private MgrColumn colReachable =
        new MgrColumn.Prop(lex.get("device.reachable"), BDeviceImage.reachable, 5);
    
    private MgrColumn colProcessState =
        new MgrColumn.Prop(lex.get("device.deviceState"), BDeviceImage.deviceState, 5);
    
    private MgrColumn colCommError =
        new MgrColumn.Prop(lex.get("device.error"), BDeviceImage.error, 5);
    
    private MgrColumn colCommErrorCause =
        new MgrColumn.Prop(lex.get("device.errorCause"), BDeviceImage.errorCause, 5);
    
    // The path and ord columns are also filled by toRow when a discovered entry becomes a record.
    private MgrColumn colPath =
        new MgrColumn.Prop(lex.get("device.path"), BDeviceImage.compParentPath, 7);
    
    private MgrColumn colOrd =
        new MgrColumn.Prop(lex.get("device.ord"), BDeviceImage.compOrd, 7);

    //endregion Columns
  
    private MgrColumn[] cols =
    {
        colName, colType,
        colReachable,
        colProcessState,
        colCommError,
        colCommErrorCause,
        colPath,
        colOrd
    };

    // Rebuilt by each set point command and read when its dialog closes.
    private List<FieldDescriptor> setPointFields;
  
    // The periodic updateStates ticket; null when none is scheduled.
    private Clock.Ticket ticket;
    
    // The cached container returned by getDeviceContainer.
    private BDeviceContainer deviceContainer;
    
    // Tick value after which the wizard is leased again; 0 makes the first check lease.
    private long nextWizardLease = 0;
    
    //Icons
    private static final BImage deviceIcon = BImage.make("module://icons/x16/device.png");
    static BImage browseIcon = BImage.make("module://icons/x16/open.png");
    
    //Helpers
    public final static Logger log = Logger.getLogger("dcCommissioning");
    // Lexicon shared by column labels, command names and dialog texts.
    public final static Lexicon lex = Lexicon.make("dcCommissioning");
}
