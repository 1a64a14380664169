/*
 * Builds payloads by hand in one NetMessage, hands them to a second as input, and checks how
 * GroupTable groups loan rows by type and how DataTable reads hire rows into its primary table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TableTest {

    /**
     * One loan row: type, number, a short of 30, an amount of 1000 times the number, read back as
     * dueAmount, and 500.
     */
    private static NetMessage loanRow(NetMessage msg, int type, int number) {
        msg.writeInt(type);
        msg.writeInt(number);
        msg.writeShort((short) 30);
        msg.writeInt(1000 * number);
        msg.writeInt(500);
        return msg;
    }

    @Test
    public void loanTableGroupsRowsByType() {
        NetMessage out = new NetMessage();
        // The leading int is the row count, four here.
        out.writeInt(4);
        loanRow(out, 2, 1);
        loanRow(out, 5, 2);
        loanRow(out, 2, 3);
        loanRow(out, 0, 4);
        NetMessage in = new NetMessage();
        in.setPayload(out.getPayload());
        GroupTable table = new GroupTable(in);

        // Type 0 rows count as no type.
        assertArrayEquals(new int[] {2, 5}, table.distinctTypes());
        // Entries of one type keep their input order: numbers 1 and 3, the latter due 3 × 1000 =
        // 3000.
        TypedEntry[] twos = table.entriesOfType(2);
        assertEquals(2, twos.length);
        assertEquals(1, twos[0].number);
        assertEquals(3, twos[1].number);
        assertEquals(3000, twos[1].dueAmount);
    }

    @Test
    public void hireTablesAreKeptApartAndLookedUpByRow() {
        NetMessage out = new NetMessage();
        out.writeByte((byte) 2);
        for (int i = 0; i < 2; i++) {
            out.writeShort((short) (10 + i));
            out.writeByte((byte) 1);
            out.writeByte((byte) 0);
            out.writeByte((byte) (i + 1));
            out.writeString("m" + i);
            out.writeString("d" + i);
            out.writeInt(20 + i);
            out.writeInt(300 + i);
        }
        NetMessage in = new NetMessage();
        in.setPayload(out.getPayload());
        // DataTable keeps its tables statically, so reset clears any earlier read before this one.
        DataTable.reset();
        DataTable.readPrimary(in);

        DataTable hire = DataTable.getPrimary();
        assertEquals(2, hire.getCount());
        // The second row: id 10 + 1 from its short, cost 300 + 1 from its last int.
        assertEquals(11, hire.getId(1));
        assertEquals("m1", hire.getLabel(1));
        assertEquals(301, hire.getCost(1));
        assertEquals(0, DataTable.getSecondary().getCount());
        DataTable.reset();
        assertEquals(0, DataTable.getPrimary().getCount());
    }
}
