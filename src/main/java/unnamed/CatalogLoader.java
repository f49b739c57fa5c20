package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import es.calteto.pc.mobile.R;

/**
 * Loads spinner options from the catalog that matches the id of the spinner being filled. The
 * optional state bundle supplies the parent selections.
 */
public final class CatalogLoader extends SpinnerSelectionBase {
   public CatalogLoader(int parentId, Context context) {
      super(context);
      this.parentId = parentId;
   }

   public CatalogLoader(int parentId, Bundle state, Context context) {
      super(context);
      this.parentId = parentId;
      this.state = state;
   }

   private Translations loadCatalog() {
      PortabilityService service = PortabilityService.getInstance();

      try {
         // keyed by the id of the spinner being filled
         switch(this.getViewId() != -1 ? this.getViewId() : this.parentId) {
            // Both of these ids load the same bank catalog.
            case 2131230743:
               return service.getBanks();
            case 2131230744:
               return service.getBanks();
            case 2131230784:
               return service.getCardEmitters();
            case 2131230786:
               return PortabilityService.getMaritalStatuses();
            case 2131230795:
               // A missing state bundle passes null filters to the service.
               String estadoCiudad = this.state != null?this.state.getString("state"):null;
               String delegacionCiudad = this.state != null?this.state.getString("delegation"):null;
               return service.getCities(estadoCiudad, delegacionCiudad);
            case 2131230799:
               String estado = this.state != null?this.state.getString("state"):null;
               String delegacion = this.state != null?this.state.getString("delegation"):null;
               String ciudad = this.state != null?this.state.getString("city"):null;
               return service.getNeighborhoods(estado, delegacion, ciudad);
            case 2131230803:
               return service.getCellFamilies();
            case 2131230804:
               String esd = this.state != null?this.state.getString("modality"):null;
               return service.getCommercialPlansPospaid(esd);
            case 2131230816:
               return service.getContractCicles();
            case 2131230824:
               String estadoDelegation = this.state != null?this.state.getString("state"):null;
               return service.getDelegations(estadoDelegation);
            case 2131230871:
               return service.getNirStates();
            case 2131230874:
               String familyID = this.state != null ? this.state.getString("equipmentType") : null;
               return service.getEquipmentsFast(familyID);
            case 2131230876:
               // equipment type of a postpaid line: the same catalog as the prepaid equipment type
               return service.getCellFamilies();
            case R.id.paymentSpinner:
               return PortabilityService.getPaymentMethods();
            case 2131230890:
               return service.getCommercialPlansPrepaid();
            case 2131230906:
               String DI = this.state != null?this.state.getString("di"):null;
               return service.getDos(DI);
            case 2131230909:
               return service.getNirCities(state != null ? state.getString("state"): null);
            case 2131230910:
               // When a value for this is already in the state, it becomes the only option, with
               // the same string as both fields. Otherwise the options are looked up by city.
               String estadoCir = this.state != null?this.state.getString("nir"):null;
               if(TextUtils.isEmpty(estadoCir)) {
                  String nCir = this.state != null?this.state.getString("city"):null;
                  return service.getNirNirs(nCir);
               }

               Translations list = new Translations();
               list.add(new Option(estadoCir, estadoCir));
               return list;
            case 2131230911:
               return service.getSellModalities();
            case 2131230914:
            case 2131230968:
               return PortabilityService.getPospaidTypes();
            case 2131230915:
               return PortabilityService.getPrepaidTypes();
            case 2131230916:
            case R.id.spinner_gender:
               return PortabilityService.getGenders();
            case 2131230959:
               return PortabilityService.getExternalList();
            case 2131230961:
               return service.getPeriods();
            case R.id.cardTypeSpinner:
               return PortabilityService.getCardTypes();
            case 2131230983:
               return service.getSuggestedFvc();
            case 2131231005:
               return service.getMaterialNumbers();
            case 2131231012:
               return PortabilityService.getPhoneTypes();
            case 2131231051:
               return service.getStates();
            case 2131231082:
               return service.getNationalities();
            case 2131231097:
               return PortabilityService.getLineTypes();
            case 2131231117:
               return service.getOperatorReceivers();
            case 2131231151:
               return service.getPeriods();
            case R.id.recharge_amount_field:
            case R.id.rechargeAmountSpinner:
            case R.id.spinner_amount:
            case R.id.re_spinnerServicio:
               return service.getRechargeAmounts();
            // Ids not listed here fall through to the default list, just as a failed service call
            // does.
            default:
               break;
         }
      } catch (ApiException ex) {
         Log.e(this.getClass().getSimpleName(), "Error loading data from catalog");
         Log.e(this.getClass().getSimpleName(), ex.getMessage());
      }

      return PortabilityService.getNoElementsList();
   }

   @Override
   public final Translations loadInBackground() {
      return this.loadCatalog();
   }
}
