package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/** A downloaded build waiting to be installed, as its control file describes it. */
public record DownloadedUpdate(Integer getBuild, String getMajorVersion, @Nullable Date getReleaseDate) {
}
