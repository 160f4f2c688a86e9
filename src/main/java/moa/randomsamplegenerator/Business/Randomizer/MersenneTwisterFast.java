/*
 * Subclass of the ec.util Mersenne Twister that adds nothing and exposes it under this package.
 */
package moa.randomsamplegenerator.Business.Randomizer;

public class MersenneTwisterFast extends ec.util.MersenneTwisterFast {
}
