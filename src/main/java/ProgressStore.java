/*
 * Persists unlocked stages and the current stage as one byte each in record 1 of the store named
 * newRecord2. save creates the store and record on first use; load reads them back into the same
 * static PuzzleCanvas fields in write order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ProgressStore
{
	private RecordStore store = null;
	
	private byte[] data = new byte[1];
	
	/**
	 * 保存游戏进度
	 */
	public final void save()
	{
		ByteArrayOutputStream besos = new ByteArrayOutputStream();
	
		DataOutputStream dos = new DataOutputStream(besos);
		
		try
		{			
			// writeByte keeps the low 8 bits and readByte returns them signed, so only -128 to 127
			// round-trip unchanged.
			dos.writeByte(PuzzleCanvas.unlockedStages);
			dos.writeByte(PuzzleCanvas.stage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		data = besos.toByteArray();
		try {
			store = RecordStore.openRecordStore("newRecord2", true);
			
			// On first save the record is added, the count becomes 1, and the next check rewrites
			// record 1 with the same bytes.
			if ((store.getNumRecords()) == 0)
			{
				store.addRecord(data, 0, data.length);
			}

			if ((store.getNumRecords()) == 1)
			{
				store.setRecord(1, data, 0, data.length);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { store.closeRecordStore(); } catch (Exception e) { }
		}
	}
	
	/**
	 * 加载游戏进度
	 */
	public final void load()
	{
		byte[] array = readRecord();
		
		ByteArrayInputStream besis = null;
		DataInputStream dis = null;

		besis = new ByteArrayInputStream(array);
		dis = new DataInputStream(besis);

		try
		{
			PuzzleCanvas.unlockedStages = dis.readByte();
			PuzzleCanvas.stage = dis.readByte();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public final byte[] readRecord()
	{
		byte[] data = null;

		try
		{
			// Opened without create, so a never-saved store throws and this returns null.
			this.store = RecordStore.openRecordStore("newRecord2", false);	
			if (this.store == null)
			{
				return null;
			}
			
			data = store.getRecord(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try { store.closeRecordStore(); } catch (Exception e) { }
		}

		return data;
	}

}
