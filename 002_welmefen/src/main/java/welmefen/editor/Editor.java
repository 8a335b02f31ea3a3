package welmefen.editor;

import java.awt.Frame;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import welmefen.license.ExpiredFrame;
import welmefen.license.Key;
import welmefen.license.KeyInputDialog;
import welmefen.util.ApplicationInfo;

/**
 * The first launch opens a frame and serves a local port. Later launches forward their arguments
 * to it and exit.
 */
public class Editor 
{
    //
    // Editor
    //
    /**
     * Check the license and open an editor frame for the given command
     * line arguments.
     */
    public Editor(String[] args) 
    {
        // see if a valid license exists on this computer
        licenseStatus = key.getLicenseStatus();
        String keyStr;

        // Only status 2 opens an editor. Any other status shows ExpiredFrame.
        switch(licenseStatus)
        {
            // valid license
            case 2:
                // ensure that only one java editor runs at a time
                if(findExistingInstance(args))
                {
                    // an existing server has been found and has the
                    // information related to the command line
                    System.exit(0);
                    break;
                }

				if( key.isEvalEdition() ) {
					ApplicationInfo.setEvalEdition( true );
					String evalDate = key.getEvalString();
					ApplicationInfo.setExpirationDate( evalDate );
				} else
                {
	                // set license info for the about dialog and in case
	                // the key file was missing or corrupt at installation
	                keyStr = key.getKeyString();
	                // The key dialog appears only when both name and organization are empty.
	                if(key.getNameString().length() == 0  &&
	                   key.getOrgString().length() == 0)
	                {
		                // no name or organization found in key file so
    	                // get this info
                		KeyInputDialog dlg = new KeyInputDialog(new Frame(), key, keyStr);
        		        dlg.setLocation(200, 200);
        		        dlg.show();
                	}

	                ApplicationInfo.setLicenseeName(key.getNameString());
	                ApplicationInfo.setLicenseeOrg(key.getOrgString());
	                ApplicationInfo.setRegistrationKey(key.getKeyString());
    	        }

				// display the editor frame
				new EditorFrame(args).show();
				// listenForConnections below blocks this constructor for the life of the process
				// and ends only through System.exit.
				openFrames++;

                // start listening for connections
                listenForConnections();

                break;

            default:
                new ExpiredFrame();
                break;    	
    	}
    }


    //
    // main method
    //
    public static void main( String[] args ) 
    {
        new Editor( args );
    }
    
    
    //
    // findExistingInstance
    //
    /**
     * See if an existing instance of the java editor is running on the
     * local machine.
     */
    private boolean findExistingInstance( String[] args )
    {
        // Any failure to connect, not only a refused connection, counts as no running instance,
        // and this process becomes the server.
        try
        {
            // get information about the local machine
            InetAddress localAddress = InetAddress.getLocalHost();

            // attempt to connect to a running server on this machine
            Socket socket = new Socket( localAddress, Editor.port );
            // One argument per line. Closing the writer flushes it, and the server reads until end
            // of stream.
            PrintWriter toServer = new PrintWriter(socket.getOutputStream());

            // send command line information to server
            for(int ii = 0; ii < args.length; ii ++)
                toServer.println( args[ii] );

            // say goodbye
            toServer.close();
            socket.close();
            return true;
        }
        catch(ConnectException e)
        {
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    //
    // listenForConnections
    //
    private void listenForConnections()
    {
        try
        {
            // create a new socket
            ServerSocket serverSocket = new ServerSocket(Editor.port, 2);

            while(true)
            {
                Socket clientSocket = serverSocket.accept();
                try
                {

                // only editors running on this machine may connect
                if(!isLocalPeer(clientSocket.getInetAddress()))
                {
                    clientSocket.close();
                    continue;
                }

                LineNumberReader fromClient = new LineNumberReader( new InputStreamReader(
                                                clientSocket.getInputStream() ) );

                // get first line from client
                String line = fromClient.readLine();
                // A first line of "notifyShutdown" reports a closed frame. Anything else is read
                // as the arguments of a new launch.
                if("notifyShutdown".equals(line))
                {
                    openFrames--;
                    fromClient.close();
                    // The process exits when the count of open frames reaches zero.
                    if(openFrames <= 0)
                    {
                        // last frame says goodbye. we're finished.
                        System.exit(0);
                    }
                }
                else
                {
                    // store lines in a Vector because we don't know the
                    // number of lines. the first line has already been
                    // read into the 'line' string variable.
                    Vector lines = new Vector();
                    while(line != null)
                    {
                        lines.addElement(line);
                        line = fromClient.readLine();
                    }

                    // close the communication with the client
                    fromClient.close();

                    // create a new frame using the command line info from
                    // the client
                    String[] args = new String[lines.size()];
                    for(int ii = 0; ii < lines.size(); ii ++)
                        args[ii] = (String) lines.elementAt(ii);

                    // display the new frame
                    new EditorFrame(args).show();
                    openFrames++;
                }
                }
                catch(Exception e)
                {
                    // a failure with one client leaves the other frames open
                    System.out.println("client connection error: " + e);
                    try
                    {
                        clientSocket.close();
                    }
                    catch(Exception ignored)
                    {
                    }
                }
            }
        }
        catch(Exception e)
        {
            // terminate immediately
            System.out.println("unexpected network error: " + e);
            // An exception while serving the port ends the whole process.
            System.exit(0);
        }
    }

    //
    // isLocalPeer
    //
    /**
     * Determine whether the given address belongs to this machine.
     */
    private static boolean isLocalPeer(InetAddress address)
    {
        if(address == null)
            return false;
        try
        {
            // Loopback, wildcard or any address bound to a local interface counts as local. A null
            // address never does.
            return address.isLoopbackAddress()
                || address.isAnyLocalAddress()
                || NetworkInterface.getByInetAddress(address) != null;
        }
        catch(SocketException e)
        {
            return false;
        }
    }

    /** License status */
    private int licenseStatus;
    
    /** Key file object. */
    private Key key = new Key();

    /** Number of currently open editor frames. */
    private int openFrames = 0;

    /** Port number for communication between java editors. */
    public static int port = 5782;
}
