package com.ixvodex.compliance;

import com.ixvodex.std.RemoteInstrument;
import com.ixvodex.widgets.QDButton;
import com.ixvodex.widgets.QDPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

@SuppressWarnings("serial")
public class ReportsPanel extends QDPanel
implements ActionListener
{
	private JEditorPane html;
	private RemoteInstrument m_instrument;
	private QDButton[] buttons;
	private URL url;
	private static final String reportListURL = "/fs/rptlist/ReportList.htm";
	public ReportsPanel(RemoteInstrument instrument)
	{
		super();
		m_instrument = instrument;
		init();
	}
	
	// shows the report list of the connected instrument
	public void GoHome()
	{
		// The connection name is used as the HTTP host.
		switchURL("http://" + m_instrument.getConnection().getName() + reportListURL);
	}
	
    public void switchURL(String url)
    {
        try
        {
        	// A malformed URL or a load failure is only logged, and the current page stays.
        	this.url = new URL(url);
        	html.setPage(this.url);
        }
        catch (Exception e)
        {
            System.err.println("Couldn't create URL: " + url);
        }
    }
    
	private void init()
	{
		setLayout(new BorderLayout());
		Dimension d = new Dimension( 750, 600 );
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
		try
        {
			// html must exist before GoHome, which calls setPage on it.
			html = new JEditorPane();
			html.setContentType("text/html");
				GoHome();
				html.setEditable( false );
                html.addHyperlinkListener(createHyperLinkListener());
        }
		catch (Exception e)
        {
	        System.err.println("Couldn't create help URL: ");
        }
        // html is null only if creating the pane threw.
        if (html != null)
        {
            add(new JScrollPane(html), BorderLayout.CENTER );
        }
        QDPanel buttonPanel = new QDPanel();
        buttons = new QDButton[2];
        buttons[0] = new QDButton( "Go Home" );
        buttons[1] = new QDButton( "Refresh" );
        for(int i = 0; i < buttons.length; i++)
        {
        	buttonPanel.add(buttons[i]);
        	buttons[i].addActionListener(this);
        }
        add(buttonPanel, BorderLayout.SOUTH);
	}

    //=================================================================================
    /** 
    *   action take when link is activated, full path is returned. and calls 
    *   page switch
    */
    //=================================================================================
    public HyperlinkListener createHyperLinkListener() 
    {
        return new HyperlinkListener() 
        {
            public void hyperlinkUpdate(HyperlinkEvent e) 
            {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
                {
                    html = (JEditorPane) e.getSource();
                    // Frame targets are handed to the document, so only the target frame changes.
                    if (e instanceof HTMLFrameHyperlinkEvent) 
                    {
                        HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                        HTMLDocument doc = (HTMLDocument)html.getDocument();
                        doc.processHTMLFrameHyperlinkEvent(evt);
                    } 
                    else 
                    {
                        try 
                        {
                            html.setPage(e.getURL());
                        } 
                        catch (IOException ioe) 
                        {
                            System.out.println("IOE: " + ioe);
                        }
                    }
                }
            }
        };
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	// Any source other than Go Home is treated as Refresh.
    	// With no page shown (the first load failed), Refresh loads the report list again too.
    	if (e.getSource() == buttons[0] || html.getPage() == null)
    	{
    		GoHome();
    	}
    	// must be refresh
    	else
    	{
    		// get the full URL string
    		String curURL = html.getPage().toString();
    		// Setting the URL already displayed does not reload it, and pages load in the
    		// background, so navigating away first does not help: the document forgets its URL.
    		html.getDocument().putProperty(Document.StreamDescriptionProperty, null);
    		switchURL(curURL);
    	}
    }
}
