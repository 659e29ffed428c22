/*
 * Persists the total score, four numbered scores and the best score as six 4-byte ints, 24 bytes,
 * in record 1 of the store named newRecord. save serialises the static PuzzleCanvas fields and
 * creates the store on first use; load reads them back in the same order, which must match the
 * write order field for field.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore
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
			// This write order is the record layout that load reads back.
			dos.writeInt(PuzzleCanvas.totalScore);
			dos.writeInt(PuzzleCanvas.score1);
			dos.writeInt(PuzzleCanvas.score2);
			dos.writeInt(PuzzleCanvas.score3);
			dos.writeInt(PuzzleCanvas.score4);
			dos.writeInt(PuzzleCanvas.bestScore);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		data = besos.toByteArray();
		try {
			store = RecordStore.openRecordStore("newRecord", true);
			
			// On first save the record is added, the count becomes 1, and the check below rewrites
			// record 1 with the same bytes; later saves only overwrite.
			if ((store.getNumRecords()) == 0)
			{
				System.out.println("nueeeeeeeeee");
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
		// readRecord returns null when the store has never been saved or cannot be read.
		byte[] array = readRecord();
		
		ByteArrayInputStream besis = null;
		DataInputStream dis = null;

		besis = new ByteArrayInputStream(array);
		dis = new DataInputStream(besis);

		try
		{
			PuzzleCanvas.totalScore = dis.readInt();
			PuzzleCanvas.score1=dis.readInt();
			PuzzleCanvas.score2=dis.readInt();
			PuzzleCanvas.score3=dis.readInt();
			PuzzleCanvas.score4=dis.readInt();
			PuzzleCanvas.bestScore=dis.readInt();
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
			// Opening with create false throws when the store does not exist yet; the catch turns
			// that into null, and finally tries to close the store and ignores any error.
			this.store = RecordStore.openRecordStore("newRecord", false);	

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
