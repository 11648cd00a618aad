/*
 * Checks that Dragon and Gecko kinds count as compound and map back to the plain Type kind of the
 * same number, while a plain Type does not count as compound.
 */
package game.grid;

import static org.junit.Assert.*;

import game.grid.Cell.TileType;
import org.junit.Test;

public class CellTest {

    @Test
    public void dragonsAndGeckosCountUnderTheirBaseColour() {
        assertTrue(Cell.isCompound(TileType.Dragon3));
        assertTrue(Cell.isCompound(TileType.Gecko2));
        assertFalse(Cell.isCompound(TileType.Type3));
        assertEquals(TileType.Type3, Cell.baseKind(TileType.Dragon3));
        assertEquals(TileType.Type2, Cell.baseKind(TileType.Gecko2));
    }
}
