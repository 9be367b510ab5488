package com.brabetor.client.tablemodels;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;

import java.util.List;

import javax.swing.table.TableCellRenderer;

/**
 * TableModelBuilder is an interface which provide several functionalities to custom a {@link JMoTable}, like adding
 * action in the <b>popup menu</b>, add a new free column type, editable or not. <br>
 *
 */
public interface TableModelBuilder {

	/**
	 * Named values to pass to useExcelFunctionalities so calls read clearly.
	 */
	public static final boolean IS_COPYABLE = true;
	public static final boolean IS_EXPORTABLE = true;

	/**
	 * Permet de spécifier les propriété d'arrondi pour tous les stringifiers.
	 *
	 * @param floor les valeurs d'arrondis
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setFloor(OpStringifierProperties.Floor floor);

	/**
	 * Permet de spécifier les propriété de précision pour tous les stringifiers.
	 *
	 * @param precision les propriétés de précision
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setPrecision(OpStringifierProperties.ExternalPrecision precision);

	/**
	 * Permet de spécifier les propriété de précisions à prendre en compte pour les indicateurs des grilles compatibles excel.
	 *
	 * @param precisionManager le gestionnaire de précision à prendre en compte
	 * @return l'instance courante du builder
	 */
	TableModelBuilder usePrecision(PrecisionFromPropertiesManager precisionManager);

	/**
	 * Permet d'utiliser les fonctionnalités Excel sur la table créée, à savoir, la possibilités de copier-coller les
	 * valeurs dans des cellules, l'exportation des valeurs de la grille dans un fichier Excel et, si des colonnes sont
	 * éditables, l'édition des valeurs de la grille en mode "Excel".
	 * 
	 * @param isCopyable <code>true</code> si le mode "copier-coller" est autorisé, <code>false</code> sinon.
	 * @param isExportable <code>true</code> si le mode "export" est autorisé, <code>false</code> sinon.
	 * @param excelDecimalSeparator le séparateur décimal pour l'export vers Excel.
	 * @return l'instance courante du builder.
	 */
	TableModelBuilder useExcelFunctionalities(boolean isCopyable, boolean isExportable, char excelDecimalSeparator);

	/**
	 * Ajoute une action à la table créée. Elle sera fonctionnelle dans la popup du {@link JMoTable}.
	 *
	 * @param action l'action à ajouter
	 * @return l'instance courante du builder
	 */
	TableModelBuilder addMenuItem(CustomAbstractAction action);

	/**
	 * Ajoute une action à la table créée à un index précis dans la popup du {@link JMoTable}.
	 *
	 * @param index - a 0-based index position to insert this menu item
	 * @param action l'action à ajouter
	 * @return l'instance courante du builder
	 */
	TableModelBuilder addMenuItem(int index, CustomAbstractAction action);

	/**
	 * Ajoute un séparateur à la table créée à un index précis. Utile lorsque l'on ajoute des items à un index fixe et
	 * qu'on veut les séparer de la suite du menu par exemple.
	 *
	 * @param separatorIndex - a 0-based index for the separator to be added
	 * @return l'instance courante du builder
	 */
	TableModelBuilder addSeparatorMenuItem(int separatorIndex);

	/**
	 * Active la multi-sélection dans la table en cours de création.
	 *
	 * @return l'instance courante du builder
	 */
	TableModelBuilder enableMultiSelection();

	/**
	 * Active le tri sur les colonnes associées à une expression du modèle si le paramètre vaut <code>true</code>.
	 * 
	 * @param sortable <code>true</code> si une expression doit être triable, <code>false</code> sinon.
	 * @return l'instance courante du buider.
	 */
	TableModelBuilder setSortable(boolean sortable);

	/**
	 * Ajoute une nouvelle colonne icône dans la {@link JMoTable} à créer. Cette colonne affiche une
	 * icône correspondant à la valeur du champ spécifié pour chaque ligne de la table.
	 *
	 * @param iconField le champ à afficher sous forme d'icône
	 * @param iconConverter le convertisseur de valeur en icône
	 */
	void withIconColumn(Field iconField, IconConverter iconConverter);

	/**
	 * Ajoute une nouvelle colonne éditable dans la {@link JMoTable} à créer. Cette colonne doit être une colonne
	 * réelle, c'est-à-dire doit permettre la mémorisation de données en base de donénes.<br>
	 * L'édition est autorisée si cette dernière correspond à un accessor simple. Sinon,
	 * une {@link UnsupportedOperationException} est levée.
	 *
	 * @param editableField le champ éditable
	 * @return l'instance courante du builder
	 */
	TableModelBuilder withEditableColumn(Field editableField);

	/**
	 * Permet de rajouter explicitement un ReadOnlyprovider sur la colonne éditable.
	 *
	 * @param editableField le champ éditable
	 * @param readOnlyProvider le provider
	 * @return l'instance ourante du builder
	 */
	TableModelBuilder withEditableColumn(Field editableField, ReadOnlyProvider readOnlyProvider);

	/**
	 * Permet de rajouter explicitement un ReadOnlyprovider ainsi qu'un provider d'alignement.
	 *
	 * @param editableField le champ éditable
	 * @param readOnlyProvider le provider
	 * @param rendererParameters le provider d'alignement
	 * @return l'instance ourante du builder
	 */
	TableModelBuilder withEditableColumn(Field editableField, ReadOnlyProvider readOnlyProvider, RendererParameters rendererParameters);

	/**
	 * Configure le filtrage des colonnes de table en fonction du {@link ColumnFilter} passé en paramètre.
	 *
	 * @param columnFilter le filtre des colonnes
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setColumnFiltering(ColumnFilter columnFilter);

	/**
	 * Définit le listener appelé lorsqu'une instance de Provider est associée à une colonne.
	 *
	 * @param distantFieldProviderCreateListener listener
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setDistantFieldProviderCreateListener(DistantFieldProviderCreateListener distantFieldProviderCreateListener);

	/**
	 * Permet d'indiquer des paramètres de coloration et d'alignement des cellules. Ces paramètres définissent un
	 * comportement global pour toutes les cellules de tous les types.
	 *
	 * @param rendererParameters paramètres de coloration et d'alignement des cellules
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setRendererParameters(RendererParameters rendererParameters);
	
	/**
	 * Permet d'indiquer un MoStatusProvider afin de colorer automatiquement les lignes en fonction du status du MoSet.
	 * 
	 * @param spv le fournisseur de status
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setMoStatusProvider(MoStatusProvider spv);

	/**
	 * Permet d'indiquer une action devant être exécutée avant l'ajout des colonnes dans le tableau.
	 *
	 * @param moChecker l'action à exécuter avant l'ajout des colonnes
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setBeforeAddingColumnFunctor(BeforeAddingTableModelColumnFunctor moChecker);

	/**
	 * Si un {@link TableModels.FieldStringifierProvider} est déjà passé aux préférences de {@link JMoTable}, utiliser le même
	 * provider dans les stringifiers générés.
	 *
	 * @param fieldStringifierProvider provider à utiliser dans les stringifiers générés
	 */
	void useThisFieldStringifierProvider(TableModels.FieldStringifierProvider fieldStringifierProvider);

	/**
	 * Permet de mettre une premiere colonne associé à la clé du modèle fixé et sortable par défaut.
	 * 
	 * @return l'instance courante du builder
	 */
	TableModelBuilder setFirstColumnModelDefaultSorted();

	/**
	 * Indique que le builder doit fabriquer des distantes distinctes de l'objet principal de la table, afin que cette
	 * dernière ne cible pas directement la même instance.
	 *
	 * @return l'instance courante du builder
	 */
	TableModelBuilder differentiateEditedObject();

	/**
	 * Le JMoTable ne dispose plus des actions de configuration de modèle
	 */
	void withoutModelTablePopupMenu();

	/**
	 * Indique le texte à afficher à la suite du nombre de lignes.
	 * 
	 * @param numberRowsText le texte à afficher à la suite du nombre de champs
	 * @return l'instance courante du builder
	 */
	TableModelBuilder withNumberRows(String numberRowsText);

	/**
	 * Active les fonctionnalités de filtrage pour toutes les colonnes utilisées dans le tableau.
	 *
	 * @return l'instance courante du builder
	 */
	TableModelBuilder withAllColumnFilterable();

	/**
	 * Active les fonctionnalités de filtrage pour les colonnes utilisées avec les fields contenus dans la liste
	 * spécifiée .
	 * 
	 * @param modelColumnFields la liste des fields associés aux colonnes filtrables
	 * @return l'instance courante du builder
	 */
	TableModelBuilder withColumnFilterable(List<Field> modelColumnFields);

	/**
	 * Définit une instance de {@link TableCellRenderer} afin de gérer l'alignement et la coloration indépendamment de
	 * la logique habituelle.
	 *
	 * @param tableCellRenderer le renderer
	 * @return l'instance courante du builder
	 */
	TableModelBuilder withTableCellRenderer(TableCellRenderer tableCellRenderer);

	/**
	 * Construit un JMoTable.
	 *
	 * @return le tableau construit
	 */
	JMoTable getJMoTable();

	/**
	 * Construit a JMoTable en utilisant un objet principal qui ne sera pas celui mémorisé à l'initialisation du
	 * builder.
	 *
	 * @param mainObject l'objet principal à utiliser
	 * @param type le type d'objet
	 * @return le JMoTable construit
	 */
	JMoTable getJMoTableForTableModelInstance(final ManagedObject mainObject, final ObjectType type);

	/**
	 * Construit un <code>JMoTablePanel</code> grâce aux éléments fournis lors de la construction du builder
	 *
	 * @return le <code>JMoTablePanel</code> construit
	 * @see #getJMoTable()
	 */
	JMoTablePanel getJMoTablePanel();

	/**
	 * Construit un <code>JMoTablePanel</code> permettant la sélection et la modification d'attributs
	 *
	 * @param selectionModelColumnFields la liste des fields associés aux colonnes de sélection
	 *
	 * @return le <code>JMoTablePanel</code> construit
	 * @see #getJMoTable()
	 */
	JMoTablePanel getEditableJMoTablePanel(final List<Field> selectionModelColumnFields);

	/**
	 * Construit un <code> JMoTablePanel </code> possédant un filtre {@link JMoFilterDialog} intégré.
	 *
	 * @param parentProvider fourni l'élément parent du filtre
	 *
	 */
	JMoTablePanel getJMoTablePanelWithFilter(JMoFilterDialog.ParentProvider parentProvider);
}
