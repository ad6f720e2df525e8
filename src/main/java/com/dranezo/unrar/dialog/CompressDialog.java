/*
 * Gathers the options for a new zip archive of the selected files and folders, then hands them to
 * a background compression task. The caller sets the selection and destination, calls
 * computeTotalSize, and then shows the dialog, because onCreate reads totalSize to display it and
 * wires every view. Toggle buttons switch the encryption and multipart field groups on and off.
 * Two text watchers keep part count and part size consistent with totalSize, using shared flags so
 * they do not feed each other. Pressing Compress validates the fields, flattens the selection into
 * plain files, builds ZipParameters and CompressParams, sets started, dismisses, and runs
 * CompressTask.
 */
package com.dranezo.unrar.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dranezo.unrar.activity.BrowseSdcardActivity;
import com.dranezo.unrar.model.CompressParams;
import com.dranezo.unrar.model.files.FileItem;
import com.dranezo.unrar.model.files.FolderItem;
import com.dranezo.unrar.model.files.ImportFileItem;
import com.dranezo.unrar.util.AdsHelper;
import com.dranezo.unrar.util.FileSizeFormatter;
import com.dranezo.unrar.util.FileTypeResolver;
import com.dranezo.unrar.nativeinterface.CompressTask;
import com.dranezo.zipextractor.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class CompressDialog
        extends Dialog
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Host activity; it is passed to CompressTask when compression starts.
     */
    private final BrowseSdcardActivity activity;
    /**
     * Items chosen for compression. They must be set before computeTotalSize or startCompress,
     * because both iterate this list.
     */
    private List<FileItem> selectedItems;
    /**
     * Copied into CompressParams as the base path when compression starts.
     */
    private String destinationPath;

    private Spinner compressionSpinner;
    private EditText archiveNameEdit;
    private EditText partCountEdit;
    private EditText partSizeEdit;
    private EditText passwordEdit;
    private Spinner encryptionSpinner;

    /**
     * Total bytes of the selection, filled by computeTotalSize. It bounds the part size and is the
     * numerator for the derived part count and part size.
     */
    private long totalSize;

    // Guard flags so the part count and part size fields don't update each other in a loop
    private boolean updatingPartCount = false;
    private boolean updatingPartSize = false;
    /**
     * Set just before dismissing when a CompressTask is launched. A caller reading isStarted after
     * dismissal can then tell a started job from a cancelled dialog.
     */
    private boolean started = false;
    private boolean encryptionEnabled = false;
    private boolean multipartEnabled = false;

    public CompressDialog(BrowseSdcardActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Sums file lengths under a directory recursively. A plain file, or a directory whose
     * listFiles returns null, adds 0, so this gives sizes only for folders.
     */
    private long computeSize(File file) {
        long size = 0;

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            if (files != null) {
                for (File f : files)
                    if (f.isDirectory())
                        size += computeSize(f);
                    else
                        size += f.length();
            }
        }

        return size;
    }

    // Deepest folder that holds every file, searched upward from the least deeply nested file
    private String commonParentPath(ArrayList<File> files) {
        // The search starts from the file with the fewest '/' separators; on a tie the earliest
        // one in the list is kept.
        File parent = files.get(0);
        int separators = countSeparators(parent.getAbsolutePath());

        for (File f : files) {
            int l = countSeparators(f.getAbsolutePath());

            if (l < separators) {
                separators = l;
                parent = f;
            }
        }

        File folder = parent.getParentFile();

        // Climbs from that file's parent until every path starts with the folder plus "/". The
        // trailing slash stops /a/b from matching /a/bc. Example: /a/b/c.txt and /a/d/e.txt both
        // have 3 separators, so folder starts at /a/b. e.txt fails the test, folder rises to /a,
        // and /a is returned.
        for (File f : files)
            while (!f.getAbsolutePath().startsWith(folder.getAbsolutePath() + "/"))
                folder = folder.getParentFile();

        return folder.getAbsolutePath();
    }

    private void setEncryptionEnabled(boolean enabled) {
        passwordEdit.setEnabled(enabled);
        encryptionSpinner.setEnabled(enabled);
        encryptionEnabled = enabled;
    }

    /**
     * Counts '/' characters to measure how deeply a path is nested.
     */
    private int countSeparators(String s) {
        int count = 0;

        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '/')
                count++;

        return count;
    }

    /**
     * Besides the fields, this records the flag that validateInput and startCompress read to
     * decide whether part settings apply.
     */
    private void setMultipartEnabled(boolean enabled) {
        partCountEdit.setEnabled(enabled);
        partSizeEdit.setEnabled(enabled);
        multipartEnabled = enabled;
    }

    private void initAds() {
        AdsHelper.init(getContext());
    }

    private void setupToggleButtons() {
        ToggleButton toggleButtonEncryption = (ToggleButton) findViewById(R.id.toggleButtonEcrypt);
        toggleButtonEncryption.setOnCheckedChangeListener(this);

        ToggleButton toggleButtonMultiPart = (ToggleButton) findViewById(R.id.toggleButtonMultipart);
        toggleButtonMultiPart.setOnCheckedChangeListener(this);
    }

    private void setupEncryptionSpinner() {
        encryptionSpinner = (Spinner) findViewById(R.id.spinnerTypeCrypt);

        ArrayAdapter<CharSequence> spinnerArrayAdapter =
                ArrayAdapter.createFromResource(
                        getContext(),
                        R.array.ListEncyptionType,
                        android.R.layout.simple_spinner_item
                );

        spinnerArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );

        encryptionSpinner.setAdapter(spinnerArrayAdapter);
    }

    private void setupCompressionSpinner() {
        compressionSpinner = (Spinner) findViewById(R.id.spinnerRapiditeCompress);

        ArrayAdapter<CharSequence> spinnerArrayAdapter =
                ArrayAdapter.createFromResource(
                        getContext(),
                        R.array.listeRaditeCompress,
                        android.R.layout.simple_spinner_item
                );

        spinnerArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );

        compressionSpinner.setAdapter(spinnerArrayAdapter);
    }

    private void addTextWatchers() {
        PartCountWatcher partCountWatcher = new PartCountWatcher();
        PartSizeWatcher partSizeWatcher = new PartSizeWatcher();

        partCountEdit.addTextChangedListener(partCountWatcher);
        partSizeEdit.addTextChangedListener(partSizeWatcher);
    }

    /**
     * Derives the part count as totalSize / partSize, rounded, but only when the size lies
     * strictly between 65536 and totalSize. For example, totalSize 1,000,000 and size 300,000 give
     * 3.33, which is shown as 3. Unparsable text is caught and logged, and the count is left
     * unchanged.
     */
    private void updatePartCountFromSize() {
        try {
            long partSize = Integer.valueOf(partSizeEdit.getText().toString());

            if (partSize < totalSize && partSize > 65536)
                partCountEdit.setText(
                        String.valueOf(
                                Math.round(totalSize / (double) partSize)
                        )
                );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the part size as totalSize / count, using integer division. For example, count 3 and
     * totalSize 1,000,000 give 333333. A zero count throws ArithmeticException, which the catch
     * swallows just like unparsable text.
     */
    private void updatePartSizeFromCount() {
        try {
            long partCount = Integer.valueOf(partCountEdit.getText().toString());

            if (partCount < totalSize) {
                partSizeEdit.setText(String.valueOf(totalSize / partCount));
                // Re-checks the derived size so that a result below the minimum gets clamped. For
                // example, totalSize 100,000 with 3 parts gives 33333, which is rewritten to 65536
                // with a toast.
                isPartSizeValid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires computeTotalSize to have run before the dialog is shown, since onCreate calls this.
     */
    private void showTotalSize() {
        ((TextView) findViewById(R.id.textViewTotalSize))
                .setText(FileSizeFormatter.format(totalSize, getContext()));
    }

    /**
     * Accepts any positive integer. Zero or a negative value shows part_inf_1, unparsable text
     * shows invalid_part_number, and both cases return false.
     */
    private boolean isPartCountValid() {
        try {
            if (Integer.valueOf(partCountEdit.getText().toString()) > 0)
                return true;

            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.part_inf_1),
                    Toast.LENGTH_LONG
            ).show();
        } catch (Exception e) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.invalid_part_number),
                    Toast.LENGTH_LONG
            ).show();
        }

        return false;
    }

    /**
     * Enforces 65536 ≤ size ≤ totalSize. A smaller size is rewritten to 65536 and returns false. A
     * larger size is rewritten to totalSize, the count is set to 1, and it returns false; for
     * example, 1,200,000 against a total of 1,000,000 becomes 1000000 with 1 part. The flags
     * around each setText stop the opposite watcher from deriving its counterpart again.
     */
    private boolean isPartSizeValid() {
        try {
            long partSize = Long.valueOf(partSizeEdit.getText().toString());

            if (partSize < 65536) {
                Toast.makeText(
                        getContext(),
                        getContext().getString(R.string.part_file_size),
                        Toast.LENGTH_LONG
                ).show();

                updatingPartSize = true;
                partSizeEdit.setText("65536");
                updatingPartSize = false;

                return false;
            }

            if (partSize <= totalSize)
                return true;

            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.size_part_sub_file),
                    Toast.LENGTH_LONG
            ).show();

            updatingPartSize = true;
            partSizeEdit.setText(String.valueOf(totalSize));
            updatingPartSize = false;

            updatingPartCount = true;
            partCountEdit.setText(String.valueOf(1));
            updatingPartCount = false;
        } catch (Exception e) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.invalid_part_size),
                    Toast.LENGTH_LONG
            ).show();

            return false;
        }

        return false;
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears. The part size
     * is checked only when multipart is on and the count has already passed.
     */
    private boolean validateInput() {
        if (archiveNameEdit.getText().toString().length() == 0) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.archive_name_not_empty),
                    Toast.LENGTH_LONG
            ).show();
            return false;
        }

        if (encryptionEnabled && passwordEdit.getText().toString().length() == 0) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.password_not_empty),
                    Toast.LENGTH_LONG
            ).show();
            return false;
        }

        if (multipartEnabled && (!isPartCountValid() || !isPartSizeValid()))
            return false;

        return true;
    }

    private void startCompress() {
        if (!validateInput())
            return;

        CompressParams compressParams = new CompressParams();
        // Folders become their contained files here, so a selection of only empty folders yields
        // an empty list and the error toast.
        ArrayList<File> files = collectFiles();

        if (files == null || files.size() <= 0) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.invalid_compress_list_file),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            compressParams.setFiles(files);
            compressParams.setArchiveName(getArchiveFileName());
            compressParams.setBasePath(destinationPath);

            if (multipartEnabled) {
                compressParams.enableMultipart();
                compressParams.setPartSize(Long.valueOf(partSizeEdit.getText().toString()));
            }

            ZipParameters zipParameters = buildZipParameters();
            // Entry names are made relative to the deepest folder shared by all files, so the
            // archive does not carry their absolute paths.
            zipParameters.setDefaultFolderPath(commonParentPath(files));
            zipParameters.setIncludeRootFolder(false);

            compressParams.setZipParameters(zipParameters);
            // started is set before dismiss so that code reacting to the dismissal already sees
            // it.
            started = true;
            dismiss();

            new CompressTask(activity).execute(compressParams);
        }
    }

    private ZipParameters buildZipParameters() {
        ZipParameters zipParameters = new ZipParameters();
        int compressionLevel = getCompressionLevel();

        // Level 0 means store without compression, otherwise deflate
        if (compressionLevel != 0) {
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            zipParameters.setCompressionLevel(compressionLevel);
        } else
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_STORE);

        if (encryptionEnabled) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(getEncryptionMethod());

            // AES strength is set only for the AES method.
            if (getEncryptionMethod() == Zip4jConstants.ENC_METHOD_AES)
                zipParameters.setAesKeyStrength(getAesStrength());

            // The password comes straight from the field; validateInput has already rejected an
            // empty one when encryption is on.
            zipParameters.setPassword(passwordEdit.getText().toString());
        }

        return zipParameters;
    }

    /**
     * Maps the spinner position to a level. Position 5 gives 0, which stores without compression.
     * Any unknown position falls back to the normal level.
     */
    private int getCompressionLevel() {
        switch (compressionSpinner.getSelectedItemPosition()) {
            case 0:
                return Zip4jConstants.DEFLATE_LEVEL_NORMAL;
            case 1:
                return Zip4jConstants.DEFLATE_LEVEL_FASTEST;
            case 2:
                return Zip4jConstants.DEFLATE_LEVEL_FAST;
            case 3:
                return Zip4jConstants.DEFLATE_LEVEL_MAXIMUM;
            case 4:
                return Zip4jConstants.DEFLATE_LEVEL_ULTRA;
            case 5:
                return 0;
            default:
                return Zip4jConstants.DEFLATE_LEVEL_NORMAL;
        }
    }

    /**
     * Position 0 gives the standard ZIP method. Every other position gives AES.
     */
    private int getEncryptionMethod() {
        if (encryptionSpinner.getSelectedItemPosition() != 0)
            return Zip4jConstants.ENC_METHOD_AES;
        else
            return Zip4jConstants.ENC_METHOD_STANDARD;
    }

    /**
     * Position 2 gives AES-256. Any other position gives AES-128.
     */
    private int getAesStrength() {
        if (encryptionSpinner.getSelectedItemPosition() != 2)
            return Zip4jConstants.AES_STRENGTH_128;
        else
            return Zip4jConstants.AES_STRENGTH_256;
    }

    /**
     * Appends ".zip" unless FileTypeResolver reports a "zip" extension, compared
     * case-insensitively. "backup.ZIP" is kept as typed; a name reported with extension "tar",
     * such as "data.tar", becomes "data.tar.zip".
     */
    private String getArchiveFileName() {
        String name = archiveNameEdit.getText().toString();

        String extension = FileTypeResolver.getExtension(name);

        if (extension.length() == 0 || !extension.equalsIgnoreCase("zip"))
            name += ".zip";

        return name;
    }

    /**
     * Directories are expanded recursively to their files through FileUtils.listFiles with
     * accept-all filters. Folders themselves are not added, so empty folders produce no entries.
     */
    private ArrayList<File> collectFiles() {
        ArrayList<File> compressFiles = new ArrayList<>();

        for (FileItem fileItem : selectedItems) {
            File file = new File(fileItem.getPath());

            if (file.isDirectory())
                compressFiles.addAll(FileUtils.listFiles(file, TrueFileFilter.TRUE, TrueFileFilter.TRUE));
            else
                compressFiles.add(file);
        }

        return compressFiles;
    }

    /**
     * Adds onto totalSize rather than resetting it, so it must run once per dialog, before show.
     * Files take their size from ImportFileItem.getSize and folders from computeSize; other item
     * types add nothing.
     */
    public void computeTotalSize() {
        for (FileItem item : selectedItems)
            if (item instanceof ImportFileItem)
                totalSize += ((ImportFileItem) item).getSize();
            else if (item instanceof FolderItem)
                totalSize += computeSize(new File(item.getPath()));
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public void setSelectedItems(List<FileItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AdsHelper.init(getContext());

        if (buttonView.getId() == R.id.toggleButtonEcrypt) {
            setEncryptionEnabled(isChecked);
        } else if (buttonView.getId() == R.id.toggleButtonMultipart) {
            // Multipart is allowed only when the selection exceeds the 65536-byte minimum part
            // size; otherwise a toast explains why and the fields are not enabled.
            if (totalSize > 65536) {
                setMultipartEnabled(isChecked);

                // Setting the count to "1" makes PartCountWatcher fill the size with totalSize.
                // updatingPartCount stops PartSizeWatcher from deriving the count back.
                updatingPartCount = true;
                partCountEdit.setText("1");
                updatingPartCount = false;
            } else {
                Toast.makeText(
                        getContext(),
                        "The size of a multi-part zip cannot be less than 65536 Bytes (65 kB).",
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCompress)
            startCompress();
        else if (v.getId() == R.id.butAnnuleCompressDiag)
            dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must be found before the watchers and the enable helpers
        // touch them, and showTotalSize depends on computeTotalSize having run earlier.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.compress_zip);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mime_zip);
        setTitle(getContext().getString(R.string.new_zip));

        findViewById(R.id.btnCompress).setOnClickListener(this);
        findViewById(R.id.butAnnuleCompressDiag).setOnClickListener(this);

        archiveNameEdit = (EditText) findViewById(R.id.editTextArchiveNom);
        showTotalSize();
        passwordEdit = (EditText) findViewById(R.id.editTextPassword);
        partCountEdit = (EditText) findViewById(R.id.editTextNbrFichier);
        partSizeEdit = (EditText) findViewById(R.id.editTextTailleFichier);

        addTextWatchers();

        setupCompressionSpinner();
        setupEncryptionSpinner();
        setupToggleButtons();

        setEncryptionEnabled(false);
        setMultipartEnabled(false);

        initAds();
    }

    /**
     * Fires on every edit of the count field. It validates the count, which may show a toast, and
     * derives the size unless the edit came from the size side.
     */
    class PartCountWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable text) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isPartCountValid() && !updatingPartSize) {
                updatingPartCount = true;
                updatePartSizeFromCount();
                updatingPartCount = false;
            }
        }
    }

    /**
     * Mirror of PartCountWatcher for the size field. It derives the count only when the size is
     * valid and the edit did not come from the count side.
     */
    class PartSizeWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable text) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isPartSizeValid() && !updatingPartCount) {
                updatingPartSize = true;
                updatePartCountFromSize();
                updatingPartSize = false;
            }
        }
    }
}
