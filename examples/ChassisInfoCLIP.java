import com.selnenia.oma.cliplugins.AOMACLIPlugin;
import com.selnenia.oma.cliplugins.CLIPBroker;
import com.selnenia.oma.cliplugins.CLIPCmdResponse;
import com.selnenia.oma.cliplugins.IOMACLIPlugin;
import com.selnenia.oma.cliplugins.NVListTable;

/**
 * Example of a CLI plugin on the AOMACLIPlugin base: "clpcmd=chassis" answers the managed
 * system's chassis information from the data manager (hipda getchassisinfo).
 * Its main plays the product's command line: it gets the plugin from CLIPBroker by class
 * name, runs the command and prints the CLIPCmdResponse.
 *
 *   java ... ChassisInfoCLIP clpcmd=chassis clpusrmask=7 clpusrinfo=cliuser
 */
public class ChassisInfoCLIP extends AOMACLIPlugin
{
	public CLIPCmdResponse sendRequest(String[] clpParas)
	{
		// clpcmd must be given, with a value
		NVListTable cmd = new NVListTable();
		cmd.setNVListTable(OCR_REQ_CMD_NAME, null, NVListTable.NV_PARAM_STRING, NVListTable.NV_MUST_FIND, null, 0);
		CLIPCmdResponse error = doCmdCheck(new NVListTable[] { cmd }, clpParas, CLI_LUCLP_XSL_FNAME);
		if (error != null)
			return error;

		CLIPCmdResponse response = new CLIPCmdResponse();
		response.pDataBuf = "<OMA>" + sendCmdToDA("hipda", new String[] { "omacmd=getchassisinfo",
			"omausrmask=" + getUserRightsMask(clpParas), "omausrinfo=" + getUserInfo(clpParas) }) + "</OMA>";
		response.dataBufType = CLIPCmdResponse.OCR_DATABUF_TYPE_XML_MEM;
		response.dataType = CLIPCmdResponse.OCR_RESP_DATA_TYPE_STANDARD;
		response.retCode = 0;
		return response;
	}

	public int getRequiredUserRights(String[] clpParas)
	{
		return 1; // any user
	}

	public void destroyCLIP()
	{
	}

	public static void main(String[] args) throws Exception
	{
		IOMACLIPlugin clip = CLIPBroker.getInstance().getCLIPlugin(ChassisInfoCLIP.class.getName());
		CLIPCmdResponse response = clip.sendRequest(args);
		System.out.println("retCode=" + response.retCode + " dataBufType=" + response.dataBufType
			+ " dataType=" + response.dataType + " styleBufType=" + response.styleBufType);
		System.out.println("pDataBuf=" + response.pDataBuf);
		System.out.println("pStyleBuf=" + response.pStyleBuf);
		CLIPBroker.destroyInstance();
	}
}
