/*
 * Builds the Swing administration window for the video server and receives the server's callbacks
 * through the ServerEventHandler methods. The constructor loads media records through a
 * MediaManager and lays out four tabs. It wires buttons that start the Server on its own thread,
 * stop it, prepare media, and edit media in both the database and the MediaManager. Client
 * callbacks keep the client table in step: vRow holds one row per authorized client, and hashTable
 * maps each client number to its row index. The callbacks and the Disconnect handler synchronize
 * on this frame, so row indexes are read and shifted one thread at a time.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.MediaLocator;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/** This class wraps the user interface around the server */

public class ServerInterface extends JFrame implements ServerEventHandler {
    private 		JTextField enterField;
    private 		JLabel lblHowMuchClients;
    private 		Server myVideoServer;
    MediaManager myMediaManager;
    private 		int counter;
    private JTable 	tblClients;
    private 		JPanel midPanel,topPanel,leftPanel;
    private 		JLabel lblTitle;
    JList filList;
    private JTextArea 	tLog;
    private JPanel 		pnlControl;
    /**
     * Editing fields of the Media Management tab: clicking a media list entry fills them, and Add
     * Media reads them as location, description and title.
     */
    JLabel mPos=new JLabel();
    JTextField mDesc=new JTextField(10);
    JTextField mTitle=new JTextField(10);
    private JButton 	btnDisconnect,btnPing,btnExit,btnStart,btnAddMedia, btnStop,btnMediaStart,btnAbout,btnHelp;
    private Thread 		serverThread;
    private final String appTitle="LAN TV Broadcasting Administration";
    /**
     * Row data backing tblClients; each element is a three-item Vector of user name, IP address
     * and current activity.
     */
    private Vector vRow=new Vector();
    private Vector vCol=new Vector();
    private Vector v1=new Vector();
    /**
     * Maps a client number (Integer) to the index of its row in vRow; indexes are shifted when an
     * earlier row is removed.
     */
    private Hashtable hashTable=new Hashtable();
    /**
     * Number of rows currently in vRow, used as the insertion index so each newly authorized
     * client is appended at the end.
     */
    private int tablePosition=0;


    public ServerInterface()  { 
        super( "LAN TV" ); 
        // The media list below is built from myMediaManager, so a SQLException here ends the
        // program with exit code 1 after a dialog.
        try {myMediaManager=new MediaManager();} catch(SQLException e){e.printStackTrace();JOptionPane.showMessageDialog(this,"Can't Access Database for Media. System can't continue");System.exit(1);}
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        lblTitle=new JLabel("LAN TV Broadcast Network");
        lblTitle.setFont(new Font("Times New Roman",10,20));
        lblTitle.setForeground(new Color(0,0,255));
        topPanel=new JPanel();
        topPanel.add(lblTitle);
        container.add(topPanel,BorderLayout.NORTH);
        vCol.addElement("User");
        vCol.addElement("IP");
        vCol.addElement("Current Activity");

        // The table uses vRow and vCol as its model data, so later edits to vRow appear once
        // updateUI redraws it.
        tblClients=new JTable(vRow,vCol);
        lblHowMuchClients=new JLabel("0 Clients Connected");
        int v=ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        int h=ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        JScrollPane scroller=new JScrollPane(tblClients,v,h);
        pnlControl=new JPanel();
        midPanel=new JPanel();
        leftPanel=new JPanel();
        tLog=new JTextArea();
        tLog.setEditable(false);
        tLog.setBackground(Color.BLACK);
        tLog.setForeground(Color.WHITE);
        btnDisconnect=new JButton("Disconnect");
        btnPing=new JButton("Ping User");
        btnExit=new JButton("Exit");
        btnStart=new JButton("Start Server");
        btnStop=new JButton("Stop Server");
        btnMediaStart=new JButton("Start Media");
        btnAddMedia=new JButton("Add Media");
        btnAbout=new JButton("About this Program");
        btnHelp=new JButton("Help");
        JPanel bottomPanel=new JPanel();
        bottomPanel.add(btnHelp);
        bottomPanel.add(btnAbout);
        bottomPanel.add(btnExit);
        midPanel.setLayout(new BorderLayout());
        leftPanel.setLayout(new BorderLayout());
        Icon serverManagement=new ImageIcon("serverManagement.png");
        pnlControl.add(new JLabel(serverManagement));
        pnlControl.add(btnStart);
        pnlControl.add(btnStop);
        pnlControl.add(btnAddMedia);
        pnlControl.add(btnMediaStart);
        JScrollPane scr1=new JScrollPane(tLog);
        JPanel leftleftPanel=new JPanel();
        leftleftPanel.setLayout(new FlowLayout());
        leftleftPanel.add(lblHowMuchClients);
        leftleftPanel.add(btnDisconnect);
        leftleftPanel.add(btnPing);
        leftPanel.add(scroller,BorderLayout.CENTER); leftPanel.add(leftleftPanel,BorderLayout.SOUTH);

        midPanel.add(scr1);

        JPanel mediaPanel=new JPanel();
        mediaPanel.setLayout(new BorderLayout());
        JPanel mediaLeft=new JPanel();
        JPanel mediaRight=new JPanel();
        mediaLeft.setLayout(new BorderLayout());
        mediaRight.setLayout(new BorderLayout());

        JLabel capDev=new JLabel("Capture Devices"); capDev.setFont(new Font("Times New Roman",10,20));
        // With no format given, JMF lists every capture device; each device's MediaLocator is
        // shown, and this list is display-only.
        Object cList[]=CaptureDeviceManager.getDeviceList(null).toArray();
        MediaLocator ccList[]=new MediaLocator[cList.length];
        for(int i=0;i<cList.length;i++) ccList[i]=((CaptureDeviceInfo)cList[i]).getLocator();
        JList capList=new JList(ccList);
        mediaLeft.add(capDev,BorderLayout.NORTH);
        mediaLeft.add(capList,BorderLayout.CENTER);

        JLabel medLab=new JLabel("Media Files");  medLab.setFont(new Font("Times New Roman",10,20));
        // The list shows MediaManager's mediaPosition directly, so calling updateUI after the
        // manager changes redisplays its current contents.
        this.filList=new JList(myMediaManager.mediaPosition); //Set up the File list for display

        mediaRight.add(medLab,BorderLayout.NORTH);
        Box vBox=Box.createVerticalBox();
        JPanel pnl=new JPanel();
        pnl.setLayout(new FlowLayout());
        pnl.add(filList);
        vBox.add(pnl);
        JButton delFile=new JButton("Delete Media");
        pnl=new JPanel();
        pnl.setLayout(new FlowLayout());
        pnl.add(delFile);
        vBox.add(pnl);

        JButton setFile=new JButton("new File");
        vBox.add(Box.createVerticalStrut(5));
        pnl=new JPanel(); pnl.setLayout(new FlowLayout());pnl.add(mPos);pnl.add(setFile); vBox.add(pnl);
        vBox.add(Box.createVerticalStrut(5));

        pnl=new JPanel(); pnl.setLayout(new FlowLayout()); pnl.add(mDesc); vBox.add(pnl);
        vBox.add(Box.createVerticalStrut(5));
        pnl=new JPanel(); pnl.setLayout(new FlowLayout());  pnl.add(mTitle);vBox.add(pnl);
        JButton addMedia=new JButton("Add Media");
        delFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                //Database Work.... Delete from table function
                try{
                    // The database record is removed first, matched by the selected location
                    // string, and the in-memory entry only after that succeeds; any exception in
                    // either step shows the failure dialog.
                    DatabaseManager.dataMan.deleteMedia((String)filList.getSelectedValue());
                    myMediaManager.delMedia(filList.getSelectedIndex());
                    filList.updateUI();
                    JOptionPane.showMessageDialog(null,"Deleted Successfully");

                }catch(SQLException e){JOptionPane.showMessageDialog(null,"Sorry, Deletion Failed"); e.printStackTrace();} catch(Exception e){JOptionPane.showMessageDialog(null,"Sorry, Deletion Failed");}
            }
        });
        addMedia.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                 	 try{
                     // The insert goes to the database first, and the in-memory lists grow only if
                     // it throws no SQLException, so a failed insert leaves the list unchanged.
                     DatabaseManager.dataMan.insertMedia(mTitle.getText(),mPos.getText(),mDesc.getText());
                     myMediaManager.addMedia(mTitle.getText(),mPos.getText(),mDesc.getText()); // add to the medialist also
                     filList.updateUI(); // For reloading
                     JOptionPane.showMessageDialog(null,"Media Inserted Successfully");
                 }catch(SQLException e){JOptionPane.showMessageDialog(null,"Can't Add Media"); e.printStackTrace();}
             }
        });
        setFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try{
                    JFileChooser x= new JFileChooser();
                    x.showOpenDialog(null);
                    mPos.setText( "file://" + x.getSelectedFile().getAbsolutePath());
                }catch(Exception e){}
            }
        });
        vBox.add(addMedia);
        mediaRight.add(vBox);
        filList.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent event){
                super.mouseClicked(event);
                // The selected index reads the same position from the title, description and
                // location lists, which are indexed alike, filling all three editing fields from
                // one entry.
                int p=filList.getSelectedIndex();
                mTitle.setText(myMediaManager.title.get(p));
                mDesc.setText(myMediaManager.description.get(p));
                mPos.setText(myMediaManager.mediaPosition.get(p));
            }
        });
        mediaPanel.add(mediaLeft,BorderLayout. WEST);
        mediaPanel.add(mediaRight,BorderLayout.EAST);

        JTabbedPane jt=new JTabbedPane();
        jt.addTab("Server Management",pnlControl);jt.addTab("Client Management",leftPanel); jt.addTab("Server Traffic",midPanel);jt.addTab("Media Management",mediaPanel);
        container.add(jt,BorderLayout.CENTER);
        container.add(bottomPanel,BorderLayout.SOUTH);
        btnAddMedia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 3 is Media Management, the fourth tab added above.
                jt.setSelectedIndex(3);     }  });
        btnAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(ServerInterface.this,appTitle);     }  });
        btnHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(ServerInterface.this,"Press Start Media, then Start Server.\n"
                    +"Clients log in on port "+Server.BUET_VIDEO_SERVER_HANDSHAKE_PORT+".\n"
                    +"Add Media opens Media Management, where media is added.");     }  });
        // The server gets this frame as its event handler and the media manager before it is
        // started, so connection callbacks and media requests have a target from the first client
        // on.
        myVideoServer=new Server();
        myVideoServer.setServerEventHandler(this);
        myVideoServer.setMediaManager(myMediaManager);// clients may come before Start Media
        btnStart.setEnabled(true);// enable server start button
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener()        {
            public void actionPerformed(ActionEvent e)              {
                myVideoServer.stopServer();
            }
        });
        btnMediaStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                // The media is prepared and then handed to the server again. The button then
                // disables itself, so this runs once per program run.
                myMediaManager.setUpMedia();//Sets up the media file in the mediaManager class
                JOptionPane.showMessageDialog(ServerInterface.this,"Media Ready for Transmission");
                myVideoServer.setMediaManager(myMediaManager);// Setup the media set server thread
                btnMediaStart.setEnabled(false);
            }
        });
        btnExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeProgram();     }  });

        btnPing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {JOptionPane.showMessageDialog(null,DatabaseManager.dataMan.searchPass("sampleuser"));     }  });

        setSize(700, 500);
        setResizable(false);
        setLocation(162, 134);
        setVisible( true );
        // Closing the window exits the process; main also sets EXIT_ON_CLOSE.
        addWindowListener(new WindowAdapter(){ public void windowClosed(WindowEvent e) { super.windowClosed(e); System.exit(0);}});

        btnStart.addActionListener(new java.awt.event.ActionListener() {          // start listening for the new clients

            public void actionPerformed(ActionEvent e) {
                // Each press wraps the same Server in a new Thread; the Start button is disabled
                // only when the server reports back through serverStarts.
                serverThread=new Thread(myVideoServer,"ServerThread");
                serverThread.start();	//myVideoServer is runnable....
            }
        });
        btnDisconnect.addActionListener(new java.awt.event.ActionListener(){

            public void actionPerformed(ActionEvent e){
                // find the client of the selected row, while no client thread changes the rows
                synchronized(ServerInterface.this){
                    // Each stored row index is compared with the selected row. Example: with
                    // client 7 at row 0 and client 9 at row 1, selecting row 1 disconnects client
                    // 9. getSelectedRow gives -1 with nothing selected, which matches no entry.
                    for(Object key : hashTable.keySet())
                        if(((Integer)hashTable.get(key)).intValue()==tblClients.getSelectedRow())
                            myVideoServer.disconnectClient(((Integer)key).intValue());
                }
            }
        });
        tblClients.setColumnSelectionAllowed(false);
        tblClients.setDragEnabled(false);
        tblClients.setSelectionForeground(Color.RED);
    }	//Constructor

    private void closeProgram()          {		 System.exit( 0 );                 }

    /**
     * Called through ServerEventHandler when the server reports it has started; it toggles the
     * buttons so only Stop is enabled.
     */
    public void serverStarts(){
        JOptionPane.showMessageDialog(this,"Server Started");
        btnStart.setEnabled(false);// disable server start button
        btnStop.setEnabled(true);

        System.out.println(Thread.currentThread().getName()+" working about ");

    }
    public void serverStops(){
        // The mirror of serverStarts: only Start is enabled again, so a new server thread can be
        // launched.
        btnStart.setEnabled(true);//enable server start button
        btnStop.setEnabled(false);

        JOptionPane.showMessageDialog(this,"Server stopped");
        System.out.println(Thread.currentThread().getName()+" working about ");
    }
    public synchronized void clientMessage(String user, String msg){
        // Appends one log line in the form user>>msg.
        tLog.append(user+">>"+msg+"\n");

        System.out.println(Thread.currentThread().getName()+" working about ");
    }
    public synchronized void newClientConnected(String address){
        tLog.append("New Client Connected: "+address+"\n");
        // The label shows the server's own connection count, not the number of table rows.
        lblHowMuchClients.setText(Integer.toString(myVideoServer.getConnetionNumber())+" Clients Connected");

        System.out.println(Thread.currentThread().getName()+" working about ");
    }
    public synchronized void clientDisconnected(int clientNumber){
        lblHowMuchClients.setText(Integer.toString(myVideoServer.getConnetionNumber())+" Clients Connected");
        // Example: clients 4, 5 and 6 at rows 0, 1 and 2; when client 5 disconnects, row 1 is
        // removed, client 6 moves from 2 to 1, and tablePosition drops from 3 to 2. Any exception
        // ends this block silently and skips the remaining steps, for example when a client number
        // has no entry in hashTable.
        try{int tbPos=((Integer)hashTable.get(new Integer(clientNumber))).intValue();
        hashTable.remove(new Integer(clientNumber));
        System.out.println("Client Disconnected "+tbPos);
            vRow.removeElementAt(tbPos);
            // rows below the removed one move up by one
            for(Object key : hashTable.keySet()){
                int pos=((Integer)hashTable.get(key)).intValue();
                if(pos>tbPos) hashTable.put(key,new Integer(pos-1));
            }
            tblClients.updateUI();
            tablePosition--;
            // The IP address is read from ClientList after the row is gone, so it does not depend
            // on the table.
            tLog.append("Disconnected "+ClientList.onlyList.getClientAt(clientNumber).getIpAddress()+"\n");
        }catch(Exception e){}
        System.out.println(Thread.currentThread().getName()+" working about ");
    }
    /**
     * Adds the client's row at the end of vRow and records its client number and row index, which
     * clientStateChanged and clientDisconnected later look up.
     */
    public synchronized void clientAuthorized(int clientNumber){
        //Retreive the Info for the particular client
        ClientInfo clientInfo=ClientList.onlyList.getClientAt(clientNumber);

        tLog.append( clientInfo.getIpAddress() + " is authorized as "+ clientInfo.getUserName() + "\n");
        //Setting up row level
        Vector v=new Vector();
        v.add(clientInfo.getUserName());
        v.add(clientInfo.getIpAddress());
        v.add(new Integer( clientInfo.getCurrentActivity() ));
        vRow.add(tablePosition,v);

        // remember which table row belongs to this client
        hashTable.put(new Integer(clientNumber),new Integer(tablePosition));

        tablePosition++;  tblClients.updateUI();

        System.out.println(Thread.currentThread().getName()+" working about ");

    }
    public synchronized void clientStateChanged (int clientNumber, int newAct){
        //Retrieve the row

        try{int tbPos=((Integer)hashTable.get(new Integer(clientNumber))).intValue();
        ((Vector) vRow.get(tbPos)).set(2,new Integer(newAct));
            tblClients.updateUI();
        }catch(Exception e){}
        System.out.println(Thread.currentThread().getName()+" working about ");
    }

    public static void main(String args[])  {
        // The platform look and feel is applied before the frame is built; if it fails, the
        // default stays and startup continues.
        try  {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());  }
        catch(Exception ex)  { System.out.println("Look And Feel Exception");   }
        ServerInterface serverGUI = new ServerInterface();
        serverGUI.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        System.out.println(Thread.currentThread().getName()+" working about "+" main");
    }

}
