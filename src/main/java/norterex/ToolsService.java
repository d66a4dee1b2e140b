package norterex;

/** The external tools (diff and merge programs); its members come with the tools window. */
public interface ToolsService {
}
