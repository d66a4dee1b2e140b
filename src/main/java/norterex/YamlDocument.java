package norterex;

/**
 * A document that can be turned into YAML text (SettingsFile.toYaml).
 */
public interface YamlDocument extends YamlSerializable {
}
