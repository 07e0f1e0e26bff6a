/*
 * Loads a key-code table from a bundled resource, then maps raw key codes to game key masks by
 * linear search.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DeviceTable implements GameConstants {

	//===========================================================================
	//- Fields
	//===========================================================================

	public static short[][] deviceTable;


	//===========================================================================
	//- Public Methods
	//===========================================================================

	public static final void loadDeviceTable()
	{
		try
		{
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/device"));
			deviceTable = ResourceUtil.readShort2D(in, (byte)1, (byte)1);
			in.close();
		}
		catch(IOException ex)
		{
			// If the read fails, the trace is printed and deviceTable keeps its previous value.
			ex.printStackTrace();
		}
	}

	public static final int findKeyMask(int keyCode)
	{
		// Column 0 of each row indexes GameConstants.keyMasks and the later columns hold key
		// codes. The first row that contains keyCode wins, and 0 means no row matched.
		for(int i = 0; i < deviceTable.length; i++)
		{
			for(int j = 1; j < deviceTable[i].length; j++)
			{
				if(keyCode == deviceTable[i][j])
				{
					return GameConstants.keyMasks[deviceTable[i][0]];
				}
			}

		}

		return 0;
	}

}
