/*
 * Holds a grid of cells stored as rows of columns, laid out as offset hex rows where even rows
 * lean left, and keeps a count of tiles per code 0 to 6. loadLevel builds the grid from level
 * data, records special cells and shuffles a code-to-kind mapping, while clearCell and setCellKind
 * keep the counts in step with later edits. The flood fills share one queue and the cells' marked
 * and locked flags, which persist until resetFlags, so resetFlags belongs before findValidMoves or
 * a fresh round of findGroup calls. pickKind and nextKind choose among codes whose counts are
 * still positive, and syncColumns trims or pads rows at the high-index end.
 */
package game.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import com.badlogic.gdx.math.MathUtils;

/** Hex-offset game board: rows of cells plus a per-kind tile count. */
public class Board {
    public int width = 8;
    public int height = 8;
    public LevelLoader level;
    /**
     * Work queue shared by markReachable, findValidMoves and findGroup; the entry points clear it
     * and the loops drain it, so these searches must not run interleaved.
     */
    Queue<Position> queue = new LinkedList<>();
    /**
     * When true, findValidMoves seeds no row-0 cells, so only special cells that touch a
     * non-sqEmpty neighbour can anchor the fill.
     */
    public boolean hasCenter;
    public boolean hasRotate;
    public LevelLoader.LevelData levelHeader;
    /**
     * Kind most recently returned by pickKind's random path; loadLevel resets it to sqEmpty, and
     * pickKind redraws rather than hand out the same kind twice in a row while another kind
     * remains.
     */
    private Cell.TileType lastKind;
    /**
     * When true, findValidMoves ignores marks and returns every non-empty cell; loadLevel sets it
     * back to false.
     */
    private boolean includeLocked = false;
    /**
     * Positions of the Center, Rotate and Fixed cells found by loadLevel; clearCell drops a Fixed
     * entry when its cell is cleared.
     */
    public List<Position> specialCells;
    /**
     * Indexed by tile code. Compound kinds count under their base kind's code, codes 7 and up are
     * not counted, and decrements stop at zero, so no entry goes negative.
     */
    private final int[] kindCounts = new int[7];
    /**
     * Accessed as cells.get(row).get(col), while Position and the public methods take the column
     * first.
     */
    private List<List<Cell>> cells;
    /**
     * Static, so every board shares it; each constructor replaces it and each loadLevel refills it
     * with codes 1 to 6 mapped to a shuffled permutation of themselves.
     */
    public static HashMap<Cell.TileType, Cell.TileType> kindMapping;
    public Board() {
        // A new board has no rows and zero size until loadLevel runs.
        cells=new ArrayList<List<Cell>>();
        height=0;
        width=0;
        kindMapping = new HashMap<Cell.TileType, Cell.TileType>();
    }

    // Flood-fills "marked" from the queued cells through non-empty neighbours.
    private void markReachable() {
        while (!queue.isEmpty()) {
            Position current = queue.poll();
            for (Position neighbor : getAdjacent(current)) {
                // Only unmarked cells are queued, so each cell enters the queue at most once and
                // the loop ends; the caller must mark the seeds before queuing them.
                if(!cells.get(neighbor.row).get(neighbor.col).isEmpty() && !cells.get(neighbor.row).get(neighbor.col).marked)
                {cells.get(neighbor.row).get(neighbor.col).marked = true;queue.add(neighbor);}
            }
        }
    }
    /**
     * Reads the first two characters as a decimal code; a one-character string is padded on the
     * right with '0', so "5" becomes "50". Ice cells become a random code in 1..level.typeCode
     * with one hit, and since loadLevel recomputes typeCode only after all rows are parsed, that
     * range comes from the loader's value at call time.
     */
    private Cell parseCell(String str) {
        if (str.length() < 2) {
            str = String.format("%-2s", str).replace(' ', '0');
        }
        int code = Integer.parseInt(str.substring(0, 2));
        Cell cell = new Cell( Cell.TileType.fromCode(code));
        if (cell.isType( Cell.TileType.Ice)) {
            cell.setType (Cell.TileType.fromCode( MathUtils.random(1, level.typeCode)));
            cell.setHits(1);
        }
        return cell;
    }

    /**
     * Checks only the upper bounds, so col and row must be non-negative. Decrements the base
     * kind's count without going below zero, removes a Fixed cell from specialCells, then clears
     * the cell.
     */
    public void clearCell(int col,int row) {
        if (row < cells.size() && col < cells.get(row).size()) {
            Cell.TileType kind = cells.get(row).get(col).getType();
            int code =kind.getCode();
            if (Cell.isCompound(kind)) {
                code = Cell.baseKind(kind).getCode();
            }
            if (code < kindCounts.length && kindCounts[code] > 0) {
                kindCounts[code]--;
            }
            // This if governs only the loop that follows.
            if(code== Cell.TileType.Fixed.getCode())
            for(Position c:specialCells) {
                if (c.col == col && c.row == row) {
                    specialCells.remove(c);
                    // Stopping right after the remove keeps the for-each from advancing over a
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
            cells.get(row).get(col).clear();
        }
    }


    /**
     * Refreshes height from the row list, then clears locked and marked on every cell in the first
     * width columns; findGroup stops at locked cells and findValidMoves skips marked ones, so
     * stale flags would distort both.
     */
    public void resetFlags() {
        this.height = cells.size();
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                cells.get(row).get(col).locked = false;
                cells.get(row).get(col).marked = false;
            }
        }
    }

    /**
     * Returns every non-empty cell the fills cannot reach, that is, cells connected neither to a
     * non-empty row-0 cell (when hasCenter is false) nor to a special cell that has at least one
     * non-sqEmpty neighbour. Marks from earlier calls are not cleared here.
     */
    public MatchList findValidMoves() {
        MatchList result = new MatchList();
        queue.clear();
        for (int col = 0; col < this.width; col++) {
            if (!cells.get(0).get(col).isEmpty()&& !this.hasCenter) {
                cells.get(0).get(col).marked = true;
                queue.add(new Position(col, 0));
            }
        }
        // height must match the row count before the fill, because getAdjacent bounds rows by
        // height.
        height = cells.size();
        markReachable();
        if(!specialCells.isEmpty())
        {
            for (Position c:specialCells)
            {
                boolean fixed = false;
                Cell cell= cells.get(c.row).get(c.col);

                for(Position p:getAdjacent(c))
                {
                    // A special cell is anchored once any neighbour is not sqEmpty; the anchored
                    // cells seed a second fill over the same marks.
                    if(!cells.get(p.row).get(p.col).isType(Cell.TileType.sqEmpty))
                    {
                        fixed = true;
                        break;
                    }
                }
                if(fixed && !cell.marked)
                {
                    cell.marked=true;
                    queue.add(c);
                }
            }

            markReachable();
        }

        for (int row = 0; row < this.height; row++) {
            for (int col = 0; col < this.width; col++) {
                // Collection is row by row, so results come out in row order and left to right.
                if (!cells.get(row).get(col).isEmpty() && (!cells.get(row).get(col).marked || this.includeLocked)) {
                    result.add(new Position(col, row));
                }
            }
        }
        return result;
    }

    /**
     * Breadth-first collection of the cells joined to start by adjacency that share its type and
     * have zero hits, with start first. The result is empty when start is locked or has hits.
     * Every collected cell stays locked, so a later call from any member returns empty until
     * resetFlags; for example, three same-type zero-hit cells in a chain give a three-position
     * group.
     */
    public MatchList findGroup(Position start) {
        MatchList group = new MatchList();
        if (cells.get(start.row).get(start.col).locked || cells.get(start.row).get(start.col).hits > 0)
            return group;

        queue.clear();
        // Locking a cell when it is queued rather than when it is polled keeps it from being
        // queued twice.
        cells.get(start.row).get(start.col).locked = true;
        queue.add(new Position(start));

        while (!queue.isEmpty()) {
            Position current = queue.poll();
            group.add(current);
            for (Position neighbor : getAdjacent(current)) {
                if (!cells.get(neighbor.row).get(neighbor.col).locked && cells.get(neighbor.row).get(neighbor.col).hits == 0
                        && cells.get(neighbor.row).get(neighbor.col).hasSameType(cells.get(current.row).get(current.col))) {
                    cells.get(neighbor.row).get(neighbor.col).locked= true;
                    queue.add(neighbor);
                }
            }
        }
        return group;
    }

    public void loadLevel(LevelLoader loader) {
        this.level = loader;
        includeLocked = false;
        lastKind = Cell.TileType.sqEmpty;
        levelHeader = loader.getLevelData();
        // One row beyond levelHeader.rows; rows past the end of levelHeader.grid get sqEmpty
        // cells, so when grid.length equals rows the highest-index row starts empty, the same
        // single empty row syncColumns keeps.
        height = levelHeader.rows + 1;
        width = levelHeader.columns;
        cells.clear();
        int[] kinds = new int[7];
        for (int i = 0; i < kindCounts.length; i++) {
            kindCounts[i] = 0;
            kinds[i] = i;
        }

        // Swaps each slot 1..6 with a random slot 1..6; slot 0 keeps 0, so slots 1..6 stay a
        // permutation of 1..6.
        for (int i = 1; i <= 6; i++)
        {
            int r=MathUtils.random(1,6);
            if(r!=i)
            {
                int t=kinds[i];
                kinds[i]=kinds[r];
                kinds[r]=t;
            }
        }

        hasCenter = false;
        hasRotate = false;
        specialCells = new ArrayList<Position>();
        for (int r = 0; r < height; r++) {
            List<Cell> rowList = new ArrayList<Cell>(width);
            cells.add(rowList);
            for (int index = 0; index < width; index++) {
                Cell cell;
                int kindCode;
                if (r < levelHeader.grid.length) {
                    cell = parseCell(levelHeader.grid[r][index]);
                    rowList.add(cell);
                    kindCode = cell.getType().getCode();
                    // All three kinds are recorded as special cells, but only Center and Rotate
                    // set hasCenter.
                    if (cell.isType(Cell.TileType.Center) || cell.isType(Cell.TileType.Rotate)|| cell.isType(Cell.TileType.Fixed)) {
                        specialCells.add(new Position(index, r));
                        if (cell.isType(Cell.TileType.Center)||cell.isType(Cell.TileType.Rotate)) {
                            hasCenter = true;
                            if (cell.isType(Cell.TileType.Rotate))
                                hasRotate = true;
                        }
                    }
                } else {
                    cell = new Cell( Cell.TileType.sqEmpty);
                    rowList.add(cell);
                    kindCode = cell.getType().getCode();
                }
                // Compound tiles count toward their base kind.
                if(Cell.isCompound(cell.getType()))
                {
                    kindCode = Cell.baseKind(cell.getType()).getCode();
                }
                if (kindCode < kindCounts.length) {
                    kindCounts[kindCode]++;
                }
            }
        }
        // typeCode becomes the number of distinct codes 1..6 on the board; a grid holding codes 1,
        // 2 and 4 gives 3.
        level.typeCode = 0;
        for (int i = 1; i <= 6; i++) {
            if (kindCounts[i] > 0)
                level.typeCode++;
        }

        // If code 5 sits in the first typeCode slots and some slot in that range holds 1 or 6, the
        // slot holding 5 swaps with slot 6. Example: typeCode 4 and kinds [0,3,5,1,2,6,4]; slot 2
        // holds 5 and slot 3 holds 1, so slots 2 and 6 swap, giving [0,3,4,1,2,6,5].
        for(int i=1;i<=level.typeCode;i++)
        {
            if(kinds[i]==5)
            {
                for(int j=1;j<=level.typeCode;j++) {
                    if(kinds[j]==1 ||kinds[j]==6) {
                        int t = kinds[i];
                        kinds[i] = kinds[6];
                        kinds[6] = t;
                        break;
                    }
                }
                break;
            }
        }
        kindMapping.clear();
        // Counts never fall below zero, so every code 1..6 gets an entry.
        for (int i = 1; i <= 6; i++) {
            if (kindCounts[i] >= 0)
                kindMapping.put(Cell.TileType.fromCode(i),Cell.TileType.fromCode(kinds[i]));
        }

    }

    /**
     * Returns three lists of in-bounds cells at hex distance 1, 2 and 3 in the same offset layout
     * as getAdjacent; away from the edges the rings hold 6, 12 and 18 positions.
     */
    public ArrayList<ArrayList<Position>> getNeighborsByDistance(Position center) {
        ArrayList<ArrayList<Position>> result=new ArrayList<ArrayList<Position>>();
        ArrayList<Position> one=new ArrayList<Position>();
        ArrayList<Position> two=new ArrayList<Position>();
        ArrayList<Position> three=new ArrayList<Position>();
        result.add(one);result.add(two);result.add(three);
        // Even rows use columns col-1 and col in the rows directly above and below, odd rows col
        // and col+1. Example: (col 3, row 2) gives ring 1 of (2,2), (4,2), (2,1), (3,1), (2,3),
        // (3,3).
        int offset = center.row % 2 == 0 ? -1 : 0;
        if(center.col > 0)
            one.add(new Position(center.col - 1, center.row));
        if(center.col <width-1)
            one.add(new Position(center.col + 1,center.row));
        if(center.col > 1)
            two.add(new Position(center.col - 2, center.row));
        if(center.col <width-2)
            two.add(new Position(center.col + 2,center.row));
        if(center.col >= 3)
            three.add(new Position(center.col - 3, center.row));
        if(center.col <width-3)
            three.add(new Position(center.col + 3,center.row));

        if (center.row > 0) {
            if(center.col+offset>=0)
                one.add(new Position(center.col + offset,center.row - 1));
            if(center.col + offset+1<=width-1)
                one.add(new Position(center.col + offset+1, center.row - 1));
            if(center.col +offset -1>=0)
                two.add(new Position(center.col + offset-1,center.row - 1));
            if(center.col + offset+2<=width-1)
                two.add(new Position(center.col + offset+2, center.row - 1));
            if(center.col +offset -2>=0)
                three.add(new Position(center.col + offset-2,center.row - 1));
            if(center.col + offset+3<=width-1)
                three.add(new Position(center.col + offset+3, center.row - 1));
        }
        if (center.row < height -1) {
            if(center.col+offset>=0)
                one.add(new Position(center.col + offset,center.row + 1));
            if(center.col + offset+1<=width-1)
                one.add(new Position(center.col + offset+1, center.row + 1));
            if(center.col +offset -1>=0)
                two.add(new Position(center.col + offset-1,center.row + 1));
            if(center.col + offset+2<=width-1)
                two.add(new Position(center.col + offset+2, center.row + 1));
            if(center.col +offset -2>=0)
                three.add(new Position(center.col + offset-2,center.row + 1));
            if(center.col + offset+3<=width-1)
                three.add(new Position(center.col + offset+3, center.row + 1));
        }
        // Two rows away the column needs no shift: ring 2 takes col-1 to col+1 and ring 3 takes
        // col-2 and col+2, and the centre column is always in range.
        if (center.row > 1) {
            if(center.col-1>=0)
                two.add(new Position(center.col-1,center.row - 2));
            two.add(new Position(center.col,center.row - 2));
            if(center.col+1<=width-1)
                two.add(new Position(center.col+1, center.row - 2));

            if(center.col-2>=0)
                three.add(new Position(center.col-2,center.row - 2));
            if(center.col+2<=width-1)
                three.add(new Position(center.col+2, center.row - 2));
        }
        if (center.row < height - 2) {
            if(center.col-1>=0)
                two.add(new Position(center.col-1,center.row + 2));
            two.add(new Position(center.col,center.row + 2));
            if(center.col+1<=width-1)
                two.add(new Position(center.col+1, center.row + 2));

            if(center.col-2>=0)
                three.add(new Position(center.col-2,center.row + 2));
            if(center.col+2<=width-1)
                three.add(new Position(center.col+2, center.row + 2));
        }

            // Three rows away, ring 3 spans the four columns col+offset-1 to col+offset+2, clipped
            // to the grid.
            for (int col = center.col+offset-1; col < center.col+offset+3; col++) {
                if(col<0||col>width-1) continue;
                if (center.row > 2)
                    three.add(new Position(col, center.row - 3));
                if (center.row + 3 < height)
                    three.add(new Position(col, center.row + 3));
            }

        return result;
    }


    // Even rows are shifted left relative to odd rows.
    public MatchList getAdjacent(Position center) {
        // Returns up to six in-bounds neighbours, with row bounds taken from the height field.
        // Example: (col 0, row 2) is an even row at the left edge, so only (1,2), (0,1) and (0,3)
        // come back.
        MatchList result = new MatchList();
        if (center.row % 2 == 0) {
            if (center.col > 0) {
                result.add(new Position(center.col - 1, center.row));
                if (center.col < this.width - 1) {
                    result.add(new Position(center.col + 1, center.row));
                }
                if (center.row > 0) {
                    result.add(new Position(center.col, center.row - 1));
                    result.add(new Position(center.col - 1, center.row - 1));
                }
                if (center.row < height - 1) {
                    result.add(new Position(center.col, center.row + 1));
                    result.add(new Position(center.col - 1, center.row + 1));
                }
            } else {
                if (center.col < this.width - 1) {
                    result.add(new Position(center.col + 1, center.row));
                }
                if (center.row > 0) {
                    result.add(new Position(center.col, center.row - 1));
                }
                if (center.row < height - 1) {
                    result.add(new Position(center.col, center.row + 1));
                }
            }
        } else {
            if (center.col < this.width - 1) {
                result.add(new Position(center.col + 1, center.row));
                if (center.col > 0) {
                    result.add(new Position(center.col - 1, center.row));
                }
                if (center.row > 0) {
                    result.add(new Position(center.col, center.row - 1));
                    result.add(new Position(center.col + 1, center.row - 1));
                }
                if (center.row < height - 1) {
                    result.add(new Position(center.col, center.row + 1));
                    result.add(new Position(center.col + 1, center.row + 1));
                }
            } else {
                if (center.col > 0) {
                    result.add(new Position(center.col - 1, center.row));
                }
                if (center.row > 0) {
                    result.add(new Position(center.col, center.row - 1));
                }
                if (center.row < height - 1) {
                    result.add(new Position(center.col, center.row + 1));
                }
            }
        }
        return result;
    }

    /**
     * Out-of-range coordinates yield a new sqEmpty cell that is not stored in the grid, so changes
     * to it do not reach the board.
     */
    public Cell getCell(int col, int row) {
        if (col >= 0 && col < this.width && row >= 0 && row < this.height) {
            return cells.get(row).get(col);
        }
        return new Cell( Cell.TileType.sqEmpty);
    }

    public boolean inBounds(int col, int row) {
        return col >= 0 && col < this.width && row >= 0 && row < this.height;
    }

    public boolean isLevelComplete() {
        // Each of the eleven left-hand counters must be at least its paired right-hand counter.
        boolean ok = (levelHeader.iceCount>= levelHeader.eggCount)
                && (levelHeader.rockCount>= levelHeader.dragonCount)
                && (levelHeader.sandCount>= levelHeader.geckoCount)
                && (levelHeader.webCount>= levelHeader.centerCount)
                && (levelHeader.crateCount>= levelHeader.rotateCount)
                && (levelHeader. spikeCount>= levelHeader.fixedCount)
                && (levelHeader.acidCount>= levelHeader.flipCount)
                && (levelHeader.lockCount>= levelHeader.magicCount)
                && (levelHeader.chainCount>= levelHeader.blocker1Count)
                && (levelHeader.vineCount>= levelHeader.blocker2Count)
                && (levelHeader. glassCount>= levelHeader.egg3Count);
        if(ok) {
            // a level without any goal never counts as complete
            if (levelHeader.eggCount == 0 && levelHeader.dragonCount == 0 && levelHeader.centerCount == 0
                    && levelHeader.rotateCount == 0 && levelHeader.fixedCount == 0 && levelHeader.geckoCount == 0
                    && levelHeader.magicCount == 0 && levelHeader.flipCount == 0
                    && levelHeader.blocker1Count == 0 && levelHeader.blocker2Count == 0 && levelHeader.egg3Count == 0)
                ok = false;
        }
        return ok;
    }

    /**
     * Walks forward from current's code plus 1, wrapping from 7 to 1, to the next code 1..6 with a
     * positive count, and returns the kind 30 codes higher. Example: with positive counts only for
     * 2 and 5 and current code 2, codes 3 and 4 are skipped and code 35 is returned.
     */
    public Cell.TileType nextKind(Cell.TileType current) {
        int kind = current.getCode() + 1;
        if (kind >= kindCounts.length) {
            kind = 1;
        }
        boolean isLast = true;
        for (int i = 1; i <= 6; i++) {
            if (kindCounts[i] > 0) {
                isLast = false;
                break;
            }
        }
        if (isLast) {
            // With no positive count, the result is built from current itself.
            return Cell.TileType.fromCode( current.getCode()  + 30);
        }
        // Ends because the check above found at least one positive count.
        while (kindCounts[kind] <= 0) {
            kind++;
            if (kind >= kindCounts.length) {
                kind = 1;
            }
        }
        kind += 30;
        return Cell.TileType.fromCode(kind);
    }

    public Cell.TileType pickKind(Cell.TileType current) {
        // Boom, Color and ThunderH always pass through, as does any non-sqEmpty kind whose count
        // is still positive.
        if (current == Cell.TileType.Boom || current == Cell.TileType.Color || current == Cell.TileType.ThunderH || current != Cell.TileType.sqEmpty && kindCounts[current.getCode()] > 0)
            return current;
        int remaining = 0;
        for (int i = 1; i <= 6; i++) {
            if (kindCounts[i] > 0)
                remaining++;
        }
        if (remaining == 0) {
            // With no kinds left, sqEmpty falls back to lastKind and anything else is kept.
            return (current != Cell.TileType.sqEmpty) ? current :lastKind;
        }
        // Picks the target-th code with a positive count, scanning upward from 1. Example:
        // positive counts for 1, 3 and 4 give remaining 3, and target 2 selects code 3 unless it
        // equals lastKind.
        int target = MathUtils.random(1, remaining);
        int found = 0;
        int kind = 1;
        while (true) {
            if (kindCounts[kind] > 0) {
                found++;
                if (found == target) {
                    // A pick equal to lastKind is redrawn while another kind remains; counting
                    // then resumes from the next code rather than from 1, and the loop ends only
                    // when a different kind is chosen.
                    if (kind == lastKind.getCode() && remaining > 1) {
                        target = MathUtils.random(1, remaining);
                        found = 0;
                    } else {
                        lastKind = Cell.TileType.fromCode(kind);
                        return lastKind;
                    }
                }
            }
            kind++;
            if (kind > 6)
                kind = 1;
        }
    }

    // Keeps exactly one empty row above the highest occupied row.
    public void syncColumns() {
        // Scans from the highest row down, so oldHeight ends as the highest non-empty row index
        // plus 1. Example: 5 rows with rows 3 and 4 empty give oldHeight 3; row 4 is removed and
        // row 3 stays as the single empty row.
        int oldHeight=cells.size();
        boolean empty=true;
        this.height = oldHeight;
        for (int row = this.height - 1; row >= 0; row--) {
            empty=true;
            for (int col = 0; col < this.width; col++) {
                if (!cells.get(row).get(col).isEmpty()) {empty=false;break;}
            }
            if(empty) {
                oldHeight--;
            }
            else
                break;
        }
        // No trailing empty row, so one is appended; when every row is empty, only row 0 remains.
        if (oldHeight == this.height) {
            List<Cell> row = new ArrayList<Cell>(this.width);
            for (int col = 0; col < this.width; col++) {
                row.add(new Cell( Cell.TileType.sqEmpty));
            }
            cells.add(row);
        } else {
            // Removing from the highest index downward keeps the lower indices valid.
            for (int i = this.height - 1; i > oldHeight; i--) {
                cells.remove(i);
            }
        }
        this.height  = cells.size();
    }

    /**
     * Does nothing when the cell already has that kind. Otherwise the old kind's count drops
     * without going below zero and the new kind's count rises; both use each kind's own code
     * rather than a base kind, and codes 7 and up are skipped.
     */
    public void setCellKind(Position pos, Cell.TileType kind) {
        int code;
        if(cells.get(pos.row).get(pos.col).isType(kind)) return;
        {
            code = cells.get(pos.row).get(pos.col).getType().getCode();
            if (code < kindCounts.length && kindCounts[code] > 0)
                kindCounts[code]--;
        }
        cells.get(pos.row).get(pos.col).setType(kind);

        code =kind.getCode();
        if (code < kindCounts.length)
            kindCounts[code]++;

    }
}
