// The example station of the start (not a stand-in of outside code): its services, a BACnet
// network with ECY controllers on 127.0.0.N, one of them down and one device of another model,
// a processing wizard with a configured device template, and a control point for the template's
// external point. The controller stand-ins are started from the station's own devices.
package host;

import com.bcs.v3.ax.server.devices.bacnet.BBcpBacnetDevice;
import com.bcs.v3.ax.server.services.BBcpService;
import com.quavivex.comm.BCommand;
import com.quavivex.comm.BDeviceTemplate;
import com.quavivex.comm.BExternalPoint;
import com.quavivex.comm.BProcessingWizard;
import com.quavivex.comm.BSetPoint;
import com.quavivex.comm.BVariableTemplate;
import com.quavivex.comm.enums.BEnumCommandType;
import com.quavivex.comm.enums.BEnumModeVariableType;
import com.quavivex.comm.enums.BEnumReadSource;
import com.quavivex.rest.server.niagara.BRestService;

import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetAddress;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetDeviceFolder;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.config.BBacnetDeviceObject;
import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.email.BEmailService;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.report.BReportService;
import javax.baja.security.BPassword;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.units.BUnit;
import javax.baja.util.BFolder;

public final class ExampleStation
{
  public static final String USER = "admin";
  public static final String PASSWORD = "ecy-admin";

  /** The example station, not started; its controllers answer on the given port. */
  public static BStation build(int port)
  {
    BStation station = new BStation();
    BComponent services = station.getServices();
    services.add("JobService", new BJobService());
    BRestService rest = new BRestService();
    rest.set(BRestService.httpPort, BInteger.make(port));
    rest.set(BRestService.userName, BString.make(USER));
    rest.set(BRestService.password, BPassword.make(PASSWORD));
    services.add("RestService", rest);
    services.add("BcpService", new BBcpService());
    services.add("ReportService", new BReportService());
    services.add("EmailService", new BEmailService());

    BBacnetNetwork network = new BBacnetNetwork();
    station.getDrivers().add("BacnetNetwork", network);
    network.add("ECY1", device("127.0.0.2", "ECY-S1000"));
    BBacnetDeviceFolder floor = new BBacnetDeviceFolder();
    network.add("Floor1", floor);
    floor.add("ECY2", device("127.0.0.3", "ECY-S1000"));
    BBcpBacnetDevice down = device("127.0.0.4", "ECY-S1000");
    down.set(BDevice.down, BBoolean.TRUE);
    floor.add("ECY3", down);
    network.add("Meter1", device("127.0.0.5", "PM-200"));

    BFolder points = new BFolder();
    station.add("Points", points);
    BControlPoint outsideTemp = new BControlPoint();
    outsideTemp.set(BControlPoint.out, new BStatusValue(BDouble.make(12.5)));
    points.add("OutsideTemp", outsideTemp);

    BProcessingWizard wizard = new BProcessingWizard();
    network.add("Commissioning", wizard);
    wizard.getSettings().getPassword().setPassword(BPassword.make(PASSWORD));
    buildTemplate(wizard.getDevices().getDeviceTemplate());
    return station;
  }

  /**
   * The template: cmd (multi-state 1: idle, start, stop), delay (analog 1), read variables for
   * both read sources, a configured and a plain set point, start/stop/fanOn commands and the
   * outside temperature as external point.
   */
  private static void buildTemplate(BDeviceTemplate template)
  {
    BEnumRange cmdRange = BEnumRange.make(new int[] { 1, 2, 3 }, new String[] { "idle", "start", "stop" });
    configure(template.getCmd(), BEnumModeVariableType.multiStateValue, 1, BEnumReadSource.presentValue, BFacets.make("range", cmdRange));
    configure(template.getDelay(), BEnumModeVariableType.analogValue, 1, BEnumReadSource.presentValue, template.getDelay().getFacets());
    template.add("temp", configure(new BVariableTemplate(), BEnumModeVariableType.analogValue, 2, BEnumReadSource.presentValue, BFacets.make("units", BUnit.getUnit("celsius"))));
    template.add("alarm", configure(new BVariableTemplate(), BEnumModeVariableType.binaryValue, 1, BEnumReadSource.trendLogLastValue, BFacets.DEFAULT));
    BVariableTemplate tempSp = configure(new BVariableTemplate(), BEnumModeVariableType.analogValue, 3, BEnumReadSource.presentValue, BFacets.make("units", BUnit.getUnit("celsius")));
    template.add("tempSp", tempSp);
    BVariableTemplate fan = configure(new BVariableTemplate(), BEnumModeVariableType.binaryValue, 2, BEnumReadSource.presentValue, BFacets.DEFAULT);
    template.add("fan", fan);

    BSetPoint tempSpSet = tempSp.executeMakeSetpoint(null);
    tempSpSet.setConfigured(true);
    BSetPoint fanSet = fan.executeMakeSetpoint(null);
    fanSet.setVariableValue(BBoolean.TRUE);

    BCommand start = template.getCmd().executeMakeCommand("start");
    start.setCommandType(BEnumCommandType.runDefault);
    start.setCommandValue(BDynamicEnum.make(2, cmdRange));
    BCommand stop = template.getCmd().executeMakeCommand("stop");
    stop.setCommandType(BEnumCommandType.cancel);
    stop.setCommandValue(BDynamicEnum.make(3, cmdRange));
    fan.executeMakeCommand("fanOn").setCommandValue(BBoolean.TRUE);

    BExternalPoint outsideTemp = new BExternalPoint();
    outsideTemp.setPointOrd(BOrd.make("slot:/Points/OutsideTemp"));
    template.add("outsideTemp", outsideTemp);
  }

  private static BVariableTemplate configure(BVariableTemplate v, BEnumModeVariableType type, int index, BEnumReadSource source, BFacets facets)
  {
    v.setVariableType(type);
    v.setVariableIndex(index);
    v.setReadSource(source);
    v.setFacets(facets);
    return v;
  }

  private static BBcpBacnetDevice device(String ip, String model)
  {
    BBcpBacnetDevice device = new BBcpBacnetDevice();
    device.set(BBacnetDevice.address, BBacnetAddress.make(ip));
    device.getConfig().getDeviceObject().set(BBacnetDeviceObject.modelName, BString.make(model));
    return device;
  }

  /** Starts a controller stand-in for each ECY device of the network that is not down. */
  public static List<EcyController> startControllers(BStation station) throws Exception
  {
    BRestService rest = (BRestService)station.getServices().get("RestService");
    boolean https = ((BBoolean)rest.get(BRestService.httpsEnabled)).getBoolean();
    int port = ((BInteger)rest.get(https ? BRestService.httpsPort : BRestService.httpPort)).getInt();
    List<EcyController> controllers = new ArrayList<>();
    for (BBcpBacnetDevice device : devices(station.getDrivers(), new ArrayList<>()))
    {
      if (device.getConfig().getDeviceObject().getModelName().startsWith("ECY") && !device.isDown())
      {
        EcyController controller = new EcyController(device.getAddress().encodeToString(), port, https, USER, PASSWORD);
        controller.start();
        controllers.add(controller);
      }
    }
    return controllers;
  }

  private static List<BBcpBacnetDevice> devices(BComponent c, List<BBcpBacnetDevice> list)
  {
    for (BComponent child : c.getChildComponents())
    {
      if (child instanceof BBcpBacnetDevice)
        list.add((BBcpBacnetDevice)child);
      else
        devices(child, list);
    }
    return list;
  }
}
