/*
 * Mutable column-and-row grid coordinate; the no-argument constructor sets both to -1.
 */
package game.grid;

public class Position {
    public int row,col;
    public Position()
    {row=col=-1;}
    public Position(int col,int row)
    {this.row=row;this.col=col;}
    public Position(Position p)
    {
        col=p.col;row=p.row;
    }
}
