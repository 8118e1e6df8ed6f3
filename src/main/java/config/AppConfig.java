package config;

/**
 * Build/configuration flags read by the list adapters (mode), by the push-token
 * registration task (state) and by the photo zoom screen (codigo). Nothing sets them, so all
 * keep their default of 0.
 */
public final class AppConfig {

	public static int mode;
	public static int state;
	public static int codigo;

	private AppConfig() {
	}
}
