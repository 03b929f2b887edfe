// Stand-in for the console's web service (IEdgeCM4D2D) and its licence server, at
// http://127.0.0.1:<port>/services/IEdgeCM4D2D. It knows the nodes' registration UUIDs from
// <folder>/console.properties (uuid=...). Its licence server has no licence to give: every licence
// check is refused, naming the licence that the client type requires.
package console;

import java.io.File;
import java.util.Properties;

import javax.jws.WebService;

import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.edge.license.LicenseDef;
import com.ca.arcflash.webservice.edge.license.LicenseInfo;
import com.ca.arcflash.webservice.edge.license.MachineInfo;
import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import soaphost.SoapHost;
import standin.StandInFiles;

@WebService(endpointInterface = "com.ca.arcflash.webservice.toedge.IEdgeCM4D2D", serviceName = "IEdgeCM4D2D")
public class ConsoleServer implements IEdgeCM4D2D {
	private final File folder;

	public ConsoleServer(File folder) {
		this.folder = folder;
	}

	public void validateUserByUUID(String uuid) throws EdgeServiceFault {
		Properties console;
		try {
			console = StandInFiles.load(new File(folder, "console.properties"));
		} catch (Exception e) {
			throw new EdgeServiceFault("The console has no registrations: " + e.getMessage());
		}
		if (uuid == null || !uuid.equals(console.getProperty("uuid")))
			throw new EdgeServiceFault("The UUID " + uuid + " is not registered with this console.");
	}

	public LicenseCheckResultV2 checkLicenseV2(LicenseDef.UDP_CLIENT_TYPE type, MachineInfo machine, long requiredFeature) {
		LicenseCheckResultV2 result = new LicenseCheckResultV2();
		LicenseInfo required = new LicenseInfo();
		required.setDisplayName(type + " licence (feature " + requiredFeature + ")");
		result.setState(LICENSEDSTATUS.INVALID);
		result.setMachine_name(machine.getHostName());
		result.setSocketCnt(machine.getSocketCount());
		result.setLic_required(required);
		result.setLicDisplayName(required.getDisplayName());
		return result;
	}

	/** Arguments: the port and the folder. */
	public static void main(String[] args) throws Exception {
		SoapHost.start(Integer.parseInt(args[0]), "IEdgeCM4D2D", new ConsoleServer(new File(args[1]))).getServer().await();
	}
}
