package com.velranex.trackd.Support

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TrakdCamera.CameraActivity
import com.squareup.picasso.Picasso
import com.velranex.trackd.Activities.BarcodeScannerActivity
import com.velranex.trackd.Activities.gpsLocationQuestion
import com.velranex.trackd.Checklist.FileDocActivity
import com.velranex.trackd.Documents.VideoStreamActivity
import com.velranex.trackd.R
import com.velranex.trackd.Workflow.Adapter.AdditionalCommentAdapter
import com.velranex.trackd.Workflow.View.NewWorkflow
import com.velranex.trackd.Workflow.model.Question
import com.velranex.trackd.Workflow.model.QuestionX
import com.velranex.trackd.Workflow.model.Step
import com.velranex.trackd.Workflow.model.Value
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Builds the answer views of workflow questions. Each add...Question shows the widgets of its type
 * inside the question view (layout_trakd_allworkflows; widgets it lacks come from
 * question_types) and keeps the answer in Global.ongoingPref under the keys that
 * NewWorkflow.createRequestObject and workflowViewModel read back: "<_id>", "<optionId>" for
 * checkboxes, "<_id>image1..3" (+"path"), "<_id>document1..3" (+"path"), "<_id>scanCodes",
 * "<_id>scanUrl"/"<_id>path" for signatures, "<_id>attpath1..3"/"<_id>atturl1..3",
 * "<_id>attComment" and "conditional_<conditionId>".
 */
class QuestionTypes {

    fun addTextQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val text = show<EditText>(questionview, R.id.textlayout)
        when (question.textType) {
            "email" -> text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "phone" -> text.inputType = InputType.TYPE_CLASS_PHONE
        }
        keepText(text, question._id)
        return questionview
    }

    fun addLongTextQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        keepText(show(questionview, R.id.longtextlayout), question(questionJson)._id)
        return questionview
    }

    fun addNumberQuestionType(questionview: View, activity: Activity, questionJson: JSONObject): View {
        keepText(show(questionview, R.id.numberlayout), question(questionJson)._id)
        return questionview
    }

    fun addMeterReadingQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        keepText(show(questionview, R.id.meterreadinglayout), question(questionJson)._id)
        // Previous reading and consumption are filled in by NewWorkflow.updateMeterReadingUI.
        if (questionview.findViewById<View>(R.id.readingvalue) == null) reveal<View>(questionview, R.id.qt_meterlayout)
        return questionview
    }

    fun addDateQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val date = show<TextView>(questionview, R.id.datelayout)
        date.text = Global.ongoingPref.getString(question._id, "")
        date.setOnClickListener(QuestionTypesClick1(questionview, this, ref(date), ref(question), activity))
        return questionview
    }

    fun addDatetimeQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val datetime = show<TextView>(questionview, R.id.datetimelayout)
        datetime.text = Global.ongoingPref.getString(question._id, "")
        datetime.setOnClickListener(QuestionTypesClick2(this, activity, ref(datetime), ref(question), ref(Calendar.getInstance())))
        return questionview
    }

    fun addSingleSelectQuestion(questionview: View, activity: Activity, questionJson: JSONObject, parentPosition: Int): View {
        val question = question(questionJson)
        val group = show<RadioGroup>(questionview, R.id.singleselectlayout)
        group.removeAllViews()
        var saved = Global.ongoingPref.getString(question._id, "") ?: ""
        for (value in lst(question.values)) {
            val button = RadioButton(activity)
            button.id = View.generateViewId()
            button.text = value.value
            group.addView(button)
            if (saved == "" && value.default) {
                saved = value.value
                put(question._id, saved)
            }
            if (value.value == saved) button.isChecked = true
            button.setOnClickListener(QuestionTypesClick3(this, activity, ref(question), ref(button), ref(value), questionview, parentPosition))
        }
        // A saved answer of an editable question opens its conditional questions once the view is on screen.
        if (saved != "" && !questionJson.optBoolean("isDisabled")) questionview.post { applyConditions(activity, question, listOf(saved), questionview, parentPosition) }
        return questionview
    }

    fun addDropdownQuestion(questionview: View, activity: Activity, questionJson: JSONObject, parentPosition: Int): View {
        val question = question(questionJson)
        val layout = show<RelativeLayout>(questionview, R.id.dropdownlayout)
        val text = layout.findViewWithTag<TextView>("qt_value") ?: TextView(activity).also {
            it.tag = "qt_value"
            it.hint = "Select"
            layout.addView(it)
        }
        val arrow = layout.findViewWithTag<ImageView>("qt_arrow") ?: ImageView(activity).also {
            it.tag = "qt_arrow"
            it.setImageResource(android.R.drawable.arrow_down_float)
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            layout.addView(it, params)
        }
        val saved = Global.ongoingPref.getString(question._id, "") ?: ""
        text.text = saved
        layout.setOnClickListener(QuestionTypesClick5(Ref.BooleanRef(), ref(question), ref(lst(question.values)), activity, this, ref(questionJson), questionview, parentPosition, text, layout, arrow))
        if (saved != "" && !questionJson.optBoolean("isDisabled")) questionview.post { applyConditions(activity, question, listOf(saved), questionview, parentPosition) }
        return questionview
    }

    fun addMultiSelectQuestion(questionview: View, activity: Activity, questionJson: JSONObject, parentPosition: Int): View {
        val question = question(questionJson)
        val group = show<LinearLayout>(questionview, R.id.checkboxgrouplayout)
        group.removeAllViews()
        val mark = activity.obtainStyledAttributes(intArrayOf(android.R.attr.listChoiceIndicatorMultiple))
        for (value in lst(question.values)) {
            val option = CheckedTextView(activity)
            option.text = value.value
            option.setPadding(8, 16, 8, 16)
            option.checkMarkDrawable = mark.getDrawable(0)?.constantState?.newDrawable()
            option.isChecked = Global.ongoingPref.getString(value._id, "unchecked") == "checked"
            option.setOnClickListener(QuestionTypesClick7(this, activity, ref(question), option, value, ref(group), question._id, questionview, parentPosition))
            group.addView(option)
        }
        mark.recycle()
        val checked = checkedValues(question)
        if (checked.isNotEmpty() && !questionJson.optBoolean("isDisabled")) questionview.post { applyConditions(activity, question, checked, questionview, parentPosition) }
        return questionview
    }

    fun addStarRatingQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val layout = show<LinearLayout>(questionview, R.id.starratinglayout)
        val bar = layout.findViewById(R.id.ratingBar) ?: RatingBar(activity).also {
            it.id = R.id.ratingBar
            it.numStars = 5
            it.stepSize = 1f
            layout.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        bar.rating = Global.ongoingPref.getString(question._id, "")?.toFloatOrNull() ?: 0f
        bar.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) put(question._id, rating.toString())
        }
        return questionview
    }

    fun addScanCodeQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val layout = show<LinearLayout>(questionview, R.id.ll_scancode)
        val rows = scanRows(layout, activity)
        rows.removeAllViews()
        for (code in Global.ongoingPref.getStringSet(question._id + "scanCodes", emptySet()) ?: emptySet()) {
            addScanRow(rows, code, activity, question._id)
        }
        layout.findViewWithTag<Button>("qt_scan").setOnClickListener(
            QuestionTypesClick4(questionJson, ref(question), this, activity, ref(rows), ref(layout)))
        return questionview
    }

    fun addPhotoQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val slots = slots(show(questionview, R.id.picturelayout), activity)
        for (k in 1..3) {
            val slot = slots.getChildAt(k - 1) as LinearLayout
            slot.visibility = View.VISIBLE
            val key = question._id + "image" + k
            showFile(slot.getChildAt(0) as ImageView, Global.ongoingPref.getString(key + "path", null) ?: Global.ongoingPref.getString(key, null))
            slot.setOnClickListener {
                // The result is matched back by the slot's id (the request code) and stored under ques_id.
                Global.ques_id = key
                put(question._id, "saved")
                chooseSource(activity, question.fromGallery == true, Runnable {
                    claimId(activity, slot, Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_WORKFLOW)
                    activity.startActivityForResult(Intent(activity, CameraActivity::class.java), Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_WORKFLOW)
                }, Runnable {
                    claimId(activity, slot, Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES)
                    activity.startActivityForResult(pickIntent("image/*", true), Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES)
                })
            }
        }
        return questionview
    }

    fun addDocumentQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val slots = slots(show(questionview, R.id.picturelayout), activity)
        for (k in 1..3) {
            val slot = slots.getChildAt(k - 1) as LinearLayout
            slot.visibility = View.VISIBLE
            val key = question._id + "document" + k
            showFile(slot.getChildAt(0) as ImageView, Global.ongoingPref.getString(key, null))
            if (questionJson.optBoolean("isDisabled")) continue
            slot.setOnClickListener {
                Global.ques_id = key
                put(question._id, "saved")
                claimId(activity, slot, Global.CAPTURE_Video_orDoc_REQUEST_CODE)
                // NewWorkflow.onActivityResult takes the picked file under request code 17980.
                activity.startActivityForResult(pickIntent("*/*", false), 17980)
            }
        }
        return questionview
    }

    fun addGpsLocationQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val value = show<View>(questionview, R.id.qt_gpslayout).findViewById<TextView>(R.id.fieldValue)!!
        value.text = Global.ongoingPref.getString(question._id, "")
        if (!questionJson.optBoolean("isDisabled")) {
            value.setOnClickListener {
                claimId(activity, value, Global.CAPTURE_GPS_LOCATION)
                val intent = Intent(activity, gpsLocationQuestion::class.java)
                intent.putExtra("fieldid", question._id)
                activity.startActivityForResult(intent, Global.CAPTURE_GPS_LOCATION)
            }
        }
        return questionview
    }

    fun addLabelQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val description = show<TextView>(questionview, R.id.qt_description)
        description.text = str(question(questionJson).description)
        if (description.text.isEmpty()) description.visibility = View.GONE
        return questionview
    }

    fun addSignatureQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val image = show<ImageView>(questionview, R.id.qt_signature)
        showFile(image, Global.ongoingPref.getString(question._id + "path", null) ?: Global.ongoingPref.getString(question._id + "scanUrl", null))
        if (!questionJson.optBoolean("isDisabled")) {
            image.setOnClickListener(QuestionTypesClick6(this, activity, ref(question), ref(image), ref(questionJson)))
        }
        return questionview
    }

    fun addReviewQuestion(questionview: View, activity: Activity, questionJson: JSONObject): View {
        val question = question(questionJson)
        val group = show<LinearLayout>(questionview, R.id.checkboxgrouplayout)
        group.removeAllViews()
        val box = CheckBox(activity)
        box.text = question.label
        box.isChecked = Global.ongoingPref.getString(question._id, "false") == "true"
        box.setOnCheckedChangeListener { _, checked -> put(question._id, checked.toString()) }
        group.addView(box)
        return questionview
    }

    /** Adds the error line and, except for labels, the three attachment slots and the comment box. */
    fun addAttachmentsAndComments(qview: View, activity: Activity, questionObj: Question) {
        need<TextView>(qview, R.id.errorTextView)
        val scroll = need<ViewGroup>(qview, R.id.attachmentlayoutnew)
        if (questionObj.type == "label") return
        scroll.visibility = View.VISIBLE
        if (scroll.findViewById<View>(R.id.qt_attachslots) == null) {
            scroll.removeAllViews()
            scroll.addView(activity.layoutInflater.inflate(R.layout.question_attachments, scroll, false))
        }
        bindAttachments(scroll.getChildAt(0), activity, Global.ongoingPref, questionObj._id, questionObj.attImageReq, false)
    }

    fun checkForReferenceImageVisibility(qview: View, questionObj: Question) {
        val refImage = str(questionObj.refImage)
        if (refImage.isEmpty()) return
        val link = reveal<TextView>(qview, R.id.qt_refimage)
        link.setOnClickListener { loadTypeOnurl(refImage, it.context, str(questionObj.description), true) }
    }

    /** Read-only view of a question of a submitted (or not yet reached) step with its answer. */
    fun loadAnsweredQuestion(answer: QuestionX?, activity: Activity, question: Question, step: Step, `object`: JSONObject): View {
        val view = activity.layoutInflater.inflate(R.layout.question_answered, null)
        view.findViewById<TextView>(R.id.fieldNo)!!.text = (`object`.optInt("questionNumber") + 1).toString() + "."
        view.findViewById<TextView>(R.id.fieldLabel)!!.text = question.label
        val groupId = str(question.groupId)
        if (`object`.optBoolean("isGroupAvailabel") && groupId.isNotEmpty()) {
            for (group in lst(step.groups)) {
                if (group._id == groupId) {
                    val heading = view.findViewById<TextView>(R.id.qt_groupheading)!!
                    heading.visibility = View.VISIBLE
                    heading.text = group.groupName
                }
            }
        }
        val answerText = view.findViewById<TextView>(R.id.qt_answer)!!
        val values = answer?.values
        if (question.type == "label") {
            answerText.text = str(question.description)
        } else if (values is List<*> && question.type in FILE_TYPES) {
            showUrls(view.findViewById<LinearLayout>(R.id.qt_answerfiles)!!, values, activity)
        } else if (values is List<*>) {
            answerText.text = values.joinToString(", ")
        } else {
            answerText.text = if (values == null || values.toString() == "") "-" else values.toString()
        }
        if (answer != null) {
            val attImage = answer.attImage
            if (attImage is List<*>) showUrls(view.findViewById<LinearLayout>(R.id.qt_attachfiles)!!, attImage, activity)
            val attComment = str(answer.attComment)
            if (attComment.isNotEmpty()) {
                val comment = view.findViewById<TextView>(R.id.qt_attcommenttext)!!
                comment.visibility = View.VISIBLE
                comment.text = "Comment: $attComment"
            }
            if (lst(answer.comments).isNotEmpty()) {
                val list = view.findViewById<RecyclerView>(R.id.rv_additionalComments)!!
                list.layoutManager = LinearLayoutManager(activity)
                list.adapter = AdditionalCommentAdapter(answer.comments, activity)
            }
            // Comments on submitted answers go to the workflow instance the user is working on.
            if (`object`.optString("workflowInstanceId").isNotEmpty()) {
                view.findViewById<View>(R.id.qt_commentbox)!!.visibility = View.VISIBLE
            }
        }
        return view
    }

    /** Shows msg under the question whose view id is stored as "<questionId>viewid" and turns its card red. */
    fun showErrorMessage(activity: Activity, questionId: String, msg: String) {
        val view = activity.findViewById<View>(Global.ongoingPref.getInt(questionId + "viewid", -1)) ?: return
        val error = view.findViewById<TextView>(R.id.errorTextView)
        if (error != null) {
            error.visibility = View.VISIBLE
            error.text = msg
        }
        (view as? CardView ?: firstCard(view))?.setCardBackgroundColor(Color.RED)
    }

    /** Adds a scanned code to the scan question named by Global.scannedFieldId; a new code is also saved. */
    fun addScannedRowInView(isSaved: Boolean, code: String, activity: Activity) {
        val questionId = Global.scannedFieldId ?: return
        val questionview = activity.findViewById<View>(Global.ongoingPref.getInt(questionId + "viewid", -1)) ?: return
        if (!isSaved) {
            val codes = LinkedHashSet(Global.ongoingPref.getStringSet(questionId + "scanCodes", emptySet()) ?: emptySet())
            if (!codes.add(code)) return
            Global.ongoingPref.edit().putStringSet(questionId + "scanCodes", codes).putString(questionId, "saved").apply()
        }
        addScanRow(scanRows(need(questionview, R.id.ll_scancode), activity), code, activity, questionId)
    }

    /** Opens an attachment or reference image: pictures and documents in FileDocActivity, anything else as video. */
    fun loadTypeOnurl(url: String, context: Context, description: String?, isReferenceImage: Boolean) {
        val type = extension(url)
        val intent: Intent
        if (type in IMAGE_TYPES || type in DOC_TYPES) {
            intent = Intent(context, FileDocActivity::class.java)
            intent.putExtra("link", url)
            if (description != null) intent.putExtra("refdescription", description)
            if (isReferenceImage) intent.putExtra("isReferenceImage", true)
        } else {
            intent = Intent(context, VideoStreamActivity::class.java)
            intent.putExtra("link", url)
            intent.putExtra("type", "checklistvideo")
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Sets an icon for the file type of bloburl; pictures are loaded themselves. */
    fun chaneIconAttachemnt(iv: ImageView, bloburl: String) {
        if (bloburl.isEmpty()) return
        val type = extension(bloburl)
        when {
            type.contains("doc") -> iv.setImageResource(R.drawable.issue_doc)
            type.contains("txt") -> iv.setImageResource(R.drawable.issue_txt)
            type.contains("ppt") -> iv.setImageResource(R.drawable.issue_ppt)
            type.contains("pdf") -> iv.setImageResource(R.drawable.issue_pdf)
            type.contains("xls") || type.contains("csv") -> iv.setImageResource(R.drawable.issue_xls)
            type in IMAGE_TYPES -> Picasso.with(iv.context).load(bloburl).fit().into(iv)
            else -> iv.setImageResource(R.drawable.issue_vid)
        }
    }

    private fun showUrls(files: LinearLayout, urls: List<*>, activity: Activity) {
        for (url in urls) {
            if (url == null || url.toString().isEmpty()) continue
            val image = ImageView(activity)
            val size = (64 * activity.resources.displayMetrics.density).toInt()
            image.layoutParams = LinearLayout.LayoutParams(size, size).also { it.setMargins(4, 4, 4, 4) }
            chaneIconAttachemnt(image, url.toString())
            image.setOnClickListener { loadTypeOnurl(url.toString(), activity, null, false) }
            files.addView(image)
        }
    }

    private fun addScanRow(rows: LinearLayout, code: String, activity: Activity, questionId: String) {
        scanRow(rows, code, activity, Runnable {
            val codes = LinkedHashSet(Global.ongoingPref.getStringSet(questionId + "scanCodes", emptySet()) ?: emptySet())
            codes.remove(code)
            Global.ongoingPref.edit().putStringSet(questionId + "scanCodes", codes)
                .putString(questionId, if (codes.isEmpty()) "" else "saved").apply()
        })
    }

    /**
     * Records the chosen answers' conditions as "conditional_<conditionId>" and shows the questions
     * of a met condition right under this one (removing them again when it is no longer met).
     */
    private fun applyConditions(activity: Activity, question: Question, answers: List<String>, questionview: View, parentPosition: Int) {
        for (condition in lst(question.conditions)) {
            val met = answers.any { lst(condition.answers).contains(it) }
            Global.ongoingPref.edit().putBoolean("conditional_" + condition._id, met).apply()
            val parent = questionview.parent as? ViewGroup ?: continue
            for (conditional in ArrayList(Global.questionsWithConditionId)) {
                if (conditional.conditionId != condition._id) continue
                val shown = parent.findViewWithTag<View>("conditional_" + conditional._id)
                if (met && shown == null && activity is NewWorkflow) {
                    val total = questionview.findViewById<TextView>(R.id.fieldNo)?.text.toString().substringAfter("/", "")
                    val view = activity.addQuestionTypes(conditional, activity.currentStepNumber, parentPosition, total)
                    view.tag = "conditional_" + conditional._id
                    parent.addView(view, parent.indexOfChild(questionview) + 1)
                } else if (!met && shown != null) {
                    parent.removeView(shown)
                }
            }
        }
    }

    private fun checkedValues(question: Question): List<String> =
        lst(question.values).filter { Global.ongoingPref.getString(it._id, "unchecked") == "checked" }.map { it.value }

    private fun keepText(text: EditText, key: String) {
        text.setText(Global.ongoingPref.getString(key, ""))
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                put(key, s.toString())
            }
        })
    }

    /**
     * Finds id in the question view. Widgets its layout lacks come from question_types (less the
     * ones the layout has), added at the end of the vertical layout that holds the label.
     */
    private fun <T : View> need(questionview: View, id: Int): T {
        questionview.findViewById<T>(id)?.let { return it }
        var block = questionview.findViewWithTag<ViewGroup>(BLOCK_TAG)
        if (block == null) {
            block = View.inflate(questionview.context, R.layout.question_types, null) as ViewGroup
            block.tag = BLOCK_TAG
            for (i in block.childCount - 1 downTo 0) {
                val widget = block.getChildAt(i)
                if (widget.id != View.NO_ID && questionview.findViewById<View>(widget.id) != null) block.removeViewAt(i)
            }
            var child: View = questionview.findViewById(R.id.fieldLabel) ?: questionview
            var parent = child.parent as? ViewGroup
            while (child !== questionview && parent != null && !(parent is LinearLayout && parent.orientation == LinearLayout.VERTICAL)) {
                child = parent
                parent = parent.parent as? ViewGroup
            }
            (if (child !== questionview && parent != null) parent else questionview as ViewGroup).addView(block)
        }
        return block.findViewById<T>(id)!!
    }

    /** need, made visible. */
    private fun <T : View> reveal(questionview: View, id: Int): T {
        val view = need<T>(questionview, id)
        view.visibility = View.VISIBLE
        return view
    }

    /** The answer widget of a type: hides every type's widget (only the one in use shows), then reveals id. */
    private fun <T : View> show(questionview: View, id: Int): T {
        for (typeId in TYPE_IDS) questionview.findViewById<View>(typeId)?.visibility = View.GONE
        // NewWorkflow shows this marker for required questions right after the answer view is built.
        need<View>(questionview, R.id.tv_questionMandatory)
        return reveal(questionview, id)
    }

    private fun question(questionJson: JSONObject): Question = questionJson.get("question") as Question

    /** Receives the file a signature was saved to. */
    fun interface OnFileSaved {
        fun onSaved(file: File)
    }

    companion object {
        private const val BLOCK_TAG = "qt_block"
        private val IMAGE_TYPES = listOf("png", "jpg", "jpeg", "gif")
        private val DOC_TYPES = listOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv")
        private val FILE_TYPES = listOf("picture", "signature", "document", "video")
        private val TYPE_IDS = intArrayOf(
            R.id.textlayout, R.id.longtextlayout, R.id.numberlayout, R.id.meterreadinglayout, R.id.datelayout,
            R.id.datetimelayout, R.id.singleselectlayout, R.id.dropdownlayout, R.id.checkboxgrouplayout,
            R.id.starratinglayout, R.id.ll_scancode, R.id.picturelayout
        )
        private val DATE = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        private val DATETIME = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH)

        /** Date question: picks a date for the TextView in dateRef under the question in questionRef. */
        fun handleClick1(view: View, types: QuestionTypes, dateRef: Ref.ObjectRef<*>, questionRef: Ref.ObjectRef<*>, activity: Activity, it: View?) {
            val date = dateRef.element as TextView
            val question = questionRef.element as Question
            val calendar = Calendar.getInstance()
            DatePickerDialog(activity, { _, year, month, day ->
                calendar.set(year, month, day)
                date.text = DATE.format(calendar.time)
                put(question._id, date.text.toString())
                clearError(view)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        /** Date-time question: a date, then a time, into the TextView in datetimeRef; calendarRef holds the calendar. */
        fun handleClick2(types: QuestionTypes, activity: Activity, datetimeRef: Ref.ObjectRef<*>, questionRef: Ref.ObjectRef<*>, calendarRef: Ref.ObjectRef<*>, it: View?) {
            val datetime = datetimeRef.element as TextView
            val question = questionRef.element as Question
            val calendar = calendarRef.element as Calendar
            DatePickerDialog(activity, { _, year, month, day ->
                calendar.set(year, month, day)
                TimePickerDialog(activity, { _, hour, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    datetime.text = DATETIME.format(calendar.time)
                    put(question._id, datetime.text.toString())
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        /** Single select: the option (Value in valueRef) of the question in questionRef was chosen. */
        fun handleClick3(types: QuestionTypes, activity: Activity, questionRef: Ref.ObjectRef<*>, buttonRef: Ref.ObjectRef<*>, valueRef: Ref.ObjectRef<*>, view: View, parentPosition: Int, it: View?) {
            val question = questionRef.element as Question
            val value = valueRef.element as Value
            put(question._id, value.value)
            clearError(view)
            types.applyConditions(activity, question, listOf(value.value), view, parentPosition)
        }

        /** Scan code: remembers the question being scanned and opens the scanner. */
        fun handleClick4(`object`: JSONObject, questionRef: Ref.ObjectRef<*>, types: QuestionTypes, activity: Activity, rowsRef: Ref.ObjectRef<*>, layoutRef: Ref.ObjectRef<*>, v: View?) {
            Global.scannedFieldId = (questionRef.element as Question)._id
            activity.startActivityForResult(Intent(activity, BarcodeScannerActivity::class.java), Global.CAPTURE_SCANCODE_REQUEST_CODE)
        }

        /** Dropdown: lists the values (valuesRef) of the question (questionRef); listOpenRef is true while the list is open. */
        fun handleClick5(listOpenRef: Ref.BooleanRef, questionRef: Ref.ObjectRef<*>, valuesRef: Ref.ObjectRef<*>, activity: Activity, types: QuestionTypes, questionJsonRef: Ref.ObjectRef<*>,
                         view: View, parentPosition: Int, valueText: TextView, layout: RelativeLayout, arrow: ImageView, it: View?) {
            if (listOpenRef.element) return
            listOpenRef.element = true
            val question = questionRef.element as Question
            val names = (valuesRef.element as List<*>).map { (it as Value).value }.toTypedArray()
            arrow.rotation = 180f
            AlertDialog.Builder(activity)
                .setTitle(question.label)
                .setItems(names) { _, which ->
                    valueText.text = names[which]
                    put(question._id, names[which])
                    clearError(view)
                    types.applyConditions(activity, question, listOf(names[which]), view, parentPosition)
                }
                .setOnDismissListener {
                    listOpenRef.element = false
                    arrow.rotation = 0f
                }
                .show()
        }

        /** Signature: draws on a pad and keeps the picture as "<_id>path", its upload URL as "<_id>scanUrl". */
        fun handleClick6(types: QuestionTypes, activity: Activity, questionRef: Ref.ObjectRef<*>, imageRef: Ref.ObjectRef<*>, questionJsonRef: Ref.ObjectRef<*>, v: View?) {
            val question = questionRef.element as Question
            val image = imageRef.element as ImageView
            captureSignature(activity, OnFileSaved { file ->
                Global.ongoingPref.edit()
                    .putString(question._id + "path", file.path)
                    .putString(question._id + "scanUrl", Global(activity).getImageUploadUrl(file.name))
                    .putString(question._id, "saved").apply()
                Picasso.with(activity).load(file).fit().centerInside().into(image)
            })
        }

        /** Multi select: toggles one option; the question counts as answered while any option is checked. */
        fun handleClick7(types: QuestionTypes, activity: Activity, questionRef: Ref.ObjectRef<*>, view: CheckedTextView, value: Value, groupRef: Ref.ObjectRef<*>,
                         questionId: String, questionView: View, parentPosition: Int, it: View?) {
            val question = questionRef.element as Question
            view.toggle()
            put(value._id, if (view.isChecked) "checked" else "unchecked")
            val checked = types.checkedValues(question)
            put(questionId, if (checked.isEmpty()) "" else "checked")
            clearError(questionView)
            types.applyConditions(activity, question, checked, questionView, parentPosition)
        }

        /** Gives view the id code (a request code), taking it from any other view that has it. */
        @JvmStatic
        fun claimId(activity: Activity, view: View, code: Int) {
            if (view.id == code) return
            activity.findViewById<View>(code)?.id = View.generateViewId()
            view.id = code
        }

        /** Runs camera directly, or asks Camera / Gallery when gallery pictures are allowed. */
        @JvmStatic
        fun chooseSource(activity: Activity, fromGallery: Boolean, camera: Runnable, gallery: Runnable) {
            if (!fromGallery) {
                camera.run()
                return
            }
            AlertDialog.Builder(activity)
                .setItems(arrayOf("Camera", "Gallery")) { _, which -> if (which == 0) camera.run() else gallery.run() }
                .show()
        }

        @JvmStatic
        fun pickIntent(type: String, multiple: Boolean): Intent {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = type
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
            return intent
        }

        /**
         * The three picture slots inside scroll (made once): a row with its own id holding slots of
         * preview image, local path and upload URL.
         */
        @JvmStatic
        fun slots(scroll: ViewGroup, activity: Activity): LinearLayout {
            if (scroll.childCount > 0) return scroll.getChildAt(0) as LinearLayout
            val row = LinearLayout(activity)
            row.id = View.generateViewId()
            row.orientation = LinearLayout.HORIZONTAL
            val size = (80 * activity.resources.displayMetrics.density).toInt()
            for (k in 1..3) {
                val slot = LinearLayout(activity)
                slot.orientation = LinearLayout.VERTICAL
                slot.setPadding(4, 4, 4, 4)
                val image = ImageView(activity)
                image.setBackgroundColor(Color.parseColor("#EEEEEE"))
                image.scaleType = ImageView.ScaleType.CENTER_INSIDE
                image.setImageResource(android.R.drawable.ic_menu_camera)
                slot.addView(image, LinearLayout.LayoutParams(size, size))
                for (n in 1..2) {
                    val text = TextView(activity)
                    text.visibility = View.GONE
                    slot.addView(text)
                }
                row.addView(slot)
            }
            scroll.addView(row)
            return row
        }

        /** Shows a picture (local path or URL) in image, or the icon of its file type. */
        @JvmStatic
        fun showFile(image: ImageView, pathOrUrl: String?) {
            if (pathOrUrl == null || pathOrUrl.isEmpty() || pathOrUrl == "NotSaved") return
            if (pathOrUrl.startsWith("http")) QuestionTypes().chaneIconAttachemnt(image, pathOrUrl)
            else if (extension(pathOrUrl) in IMAGE_TYPES) Picasso.with(image.context).load(File(pathOrUrl)).fit().centerInside().into(image)
            else if (extension(pathOrUrl) == "mp4") image.setImageResource(R.drawable.issue_vid)
            else QuestionTypes().chaneIconAttachemnt(image, pathOrUrl)
        }

        /** The scan button and list of scanned rows inside a scan-code layout (made once). */
        @JvmStatic
        fun scanRows(layout: LinearLayout, activity: Activity): LinearLayout {
            layout.findViewWithTag<LinearLayout>("qt_rows")?.let { return it }
            val button = Button(activity)
            button.tag = "qt_scan"
            button.text = "Scan code"
            layout.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val rows = LinearLayout(activity)
            rows.tag = "qt_rows"
            rows.orientation = LinearLayout.VERTICAL
            layout.addView(rows)
            return rows
        }

        /** One scanned code row; its trash removes the row and runs onRemove. */
        @JvmStatic
        fun scanRow(rows: LinearLayout, code: String, activity: Activity, onRemove: Runnable): View {
            val row = activity.layoutInflater.inflate(R.layout.scannedrow, rows, false)
            row.findViewById<TextView>(R.id.tvLdetails)!!.text = code
            row.findViewById<View>(R.id.trash)!!.setOnClickListener {
                if (!rows.isEnabled) return@setOnClickListener
                rows.removeView(row)
                onRemove.run()
            }
            rows.addView(row)
            return row
        }

        /** Signature pad in a dialog; Save writes the drawing as a PNG in the stored-pictures folder. */
        @JvmStatic
        fun captureSignature(activity: Activity, onSaved: OnFileSaved) {
            val padView = activity.layoutInflater.inflate(R.layout.question_signature, null)
            val pad = padView.findViewById<TrakdSignature>(R.id.qt_signaturepad)!!
            val dialog = AlertDialog.Builder(activity)
                .setTitle("Signature")
                .setView(padView)
                .setPositiveButton("Save") { _, _ ->
                    val folder = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), activity.getString(R.string.storedpics_folder))
                    if (folder.exists() || folder.mkdirs()) {
                        val file = File(folder, "sign_" + System.currentTimeMillis() + ".png")
                        FileOutputStream(file).use { pad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                        onSaved.onSaved(file)
                    }
                }
                .setNeutralButton("Clear", null)
                .setNegativeButton("Cancel", null)
                .create()
            dialog.show()
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { pad.clear() }
        }

        /**
         * Fills the attachments section (question_attachments) of question qid from prefs:
         * "<qid>attpath1..3" and "<qid>attComment". A slot starts the camera or a file picker with
         * Global.imagepathview / Global.ques_id naming the slot's keys ("<qid>attpathN" /
         * "<qid>atturlN"). markEdited also writes "<qid>attCommentisValueEdited".
         */
        @JvmStatic
        fun bindAttachments(section: View, activity: Activity, prefs: SharedPreferences, qid: String, required: Boolean, markEdited: Boolean) {
            val body = section.findViewById<View>(R.id.qt_attachbody)!!
            val slots = section.findViewById<LinearLayout>(R.id.qt_attachslots)!!
            val comment = section.findViewById<EditText>(R.id.qt_attcomment)!!
            var attached = false
            for (k in 1..3) {
                val slot = slots.getChildAt(k - 1) as LinearLayout
                val path = prefs.getString(qid + "attpath" + k, null)
                if (path != null) {
                    attached = true
                    slot.visibility = View.VISIBLE
                    if (k < 3) slots.getChildAt(k).visibility = View.VISIBLE
                    val box = slot.getChildAt(0) as RelativeLayout
                    showFile(box.getChildAt(0) as ImageView, path)
                    (box.getChildAt(1) as TextView).text = path.substringAfterLast("/").take(12)
                }
                slot.setOnClickListener {
                    Global.imagepathview = qid + "attpath" + k
                    Global.ques_id = qid + "atturl" + k
                    AlertDialog.Builder(activity)
                        .setItems(arrayOf("Camera", "Document")) { _, which ->
                            if (which == 0) {
                                claimId(activity, slot, Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1)
                                activity.startActivityForResult(Intent(activity, CameraActivity::class.java), Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1)
                            } else {
                                claimId(activity, slot, Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1)
                                activity.startActivityForResult(pickIntent("*/*", true), Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1)
                            }
                        }
                        .show()
                }
            }
            comment.setText(prefs.getString(qid + "attComment", ""))
            comment.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val editor = prefs.edit().putString(qid + "attComment", s.toString())
                    if (markEdited) editor.putString(qid + "attCommentisValueEdited", "true")
                    editor.apply()
                }
            })
            if (required && !attached) section.findViewById<View>(R.id.attmandatoryinattachmentlay)!!.visibility = View.VISIBLE
            if (attached || required || comment.text.isNotEmpty()) body.visibility = View.VISIBLE
            section.findViewById<View>(R.id.qt_attachheader)!!.setOnClickListener {
                body.visibility = if (body.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }

        private fun put(key: String, value: String) {
            Global.ongoingPref.edit().putString(key, value).apply()
        }

        private fun clearError(questionview: View) {
            questionview.findViewById<View>(R.id.errorTextView)?.visibility = View.GONE
        }

        private fun firstCard(view: View): CardView? {
            if (view is CardView) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) firstCard(view.getChildAt(i))?.let { return it }
            return null
        }

        private fun extension(url: String): String =
            url.substringBefore("?").substringAfterLast("/").substringAfterLast(".", "").lowercase(Locale.ENGLISH)

        private fun <T> ref(value: T): Ref.ObjectRef<T> {
            val ref = Ref.ObjectRef<T>()
            ref.element = value
            return ref
        }

        private fun str(value: String?): String = value ?: ""

        private fun <T> lst(value: List<T>?): List<T> = value ?: emptyList()
    }
}
