/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package beldedor.solutions.teva.model;

public class TeamModel {
}
