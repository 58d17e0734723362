// Stand-in for the registration of the product's hardware application hip (data area
// hipda), which is not part of this code. The build puts it in lib/omhip.jar, so that
// OMARegistrationEngine, scanning the class path, registers com.selnenia.hip.OMHIPRegistration.
package com.selnenia.hip;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.registration.OMAApplicationRegistration;

public class OMHIPRegistration extends OMAApplicationRegistration
{
	public String getName()
	{
		return "hip";
	}

	public String getDisplayName()
	{
		return "Instrumentation";
	}

	public String getVersion()
	{
		return new OMACSUtil().getProductVersion();
	}
}
