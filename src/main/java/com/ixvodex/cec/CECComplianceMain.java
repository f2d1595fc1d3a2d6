package com.ixvodex.cec;

import com.ixvodex.compliance.RunTestPanel;
import com.ixvodex.std.RemoteInstrument;

// The CEC tab: runs the CEC compliance test on the instrument.
@SuppressWarnings("serial")
public class CECComplianceMain extends RunTestPanel
{
	public CECComplianceMain()
	{
		super("CCTX:CCTU");
	}

	public void SetInstrument(RemoteInstrument instrument)
	{
		setInstrument(instrument);
	}
}
