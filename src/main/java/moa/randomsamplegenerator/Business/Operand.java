/*
 * Plain value holder for a sampling request; the tests pass it between screens as Gson JSON in the
 * "operand" extra.
 */
package moa.randomsamplegenerator.Business;

public class Operand {
    public int N, n, p;
    public boolean isPercentage;

    public Operand(int N, int n, int p, boolean isPercentage) {
        this.N = N;
        this.n = n;
        this.p = p;
        this.isPercentage = isPercentage;
    }
}
