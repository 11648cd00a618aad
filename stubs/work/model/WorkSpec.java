// Stand-in for WorkManager's WorkSpec: a piece of work with its constraints.
package work.model;

import androidx.work.Constraints;

public class WorkSpec {
  public final Constraints constraints;

  public WorkSpec(Constraints constraints) {
    this.constraints = constraints;
  }
}
