/*
 * A list of grid positions with a numeric weight, printed as consecutive (col, row) pairs.
 */
package game.grid;

import java.util.ArrayList;

public class MatchList extends ArrayList<Position> {

    private boolean enabled = true;
    public double weight = 0.0;

    @Override
    public String toString() {
        String result = "Matches: ";
        for (int i = 0; i < size(); ++i) {
            result += "(" + get(i).col + ", " + get(i).row + ")";
        }
        return result;
    }
}
