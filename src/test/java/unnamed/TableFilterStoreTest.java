/*
 * Encodes one ModelEntry of each kind from 1 to 4 as a ServerEntry in repeated field 1 of a
 * ProtoWriter message. It then parses the bytes with ServerList and checks that each value comes
 * back in its kind's typed slot: a Long, an Integer, a String and a Boolean.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TableFilterStoreTest {

	/** The filter is stored as TableFilter.saveSettings writes it and read back as getTableListFilter does. */
	@Test
	public void storedFilterKeepsEveryKindOfValue() throws ParseFailure {
		ModelEntry[] entries = new ModelEntry[4];
		Object[] values = { new Long(300000), "-1", "protected", Boolean.TRUE };
		ProtoWriter writer = ProtoWriter.create();
		for (int kind = 1; kind <= 4; kind++) {
			ModelEntry me = entries[kind - 1] = new ModelEntry();
			me.id = "p" + kind;
			me.kind = kind;
			me.curValue = values[kind - 1];
			writer.writeRawBytesField(1, new ServerEntry(me.id, ParamFormBuilder.toValueRow(me), me.kind).encode());
		}
		ServerList list = new ServerList();
		list.parseFrom(writer.toByteArray());
		assertEquals(4, list.records.length);
		assertEquals(new Long(300000), list.records[0].details.longVal);
		// Kind 2 was given the text "-1" but reads back as the Integer -1.
		assertEquals(new Integer(-1), list.records[1].details.intVal);
		assertEquals("protected", list.records[2].details.stringVal);
		assertEquals(Boolean.TRUE, list.records[3].details.boolVal);
		assertEquals(4, list.records[3].count);
	}
}
