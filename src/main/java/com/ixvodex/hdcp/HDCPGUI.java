package com.ixvodex.hdcp;

import com.ixvodex.compliance.RunTestPanel;

// The HDCP tab: runs the HDCP compliance test on the instrument.
@SuppressWarnings("serial")
public class HDCPGUI extends RunTestPanel
{
	public HDCPGUI()
	{
		super("HCTX:HCTU");
	}
}
