package app.model2;

public final class PriceRange {
	public int id;
	public String label;
	/**
	 * Boxed Float, so either bound may be null.
	 */
	public Float minValue;
	public Float maxValue;
}
