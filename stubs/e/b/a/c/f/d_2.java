// Stand-in for the Play services task completion listener (e.b.a.c.f.d_2).
package e.b.a.c.f;

public interface d_2<T> {
  /** Called on the main thread once the task has completed, successfully or not. */
  void a(i_2<T> task);
}
